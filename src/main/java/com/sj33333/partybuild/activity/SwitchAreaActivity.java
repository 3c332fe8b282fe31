/*
 * Lets the user pick a village from a three-level area hierarchy (qu, then zhen, then village) on
 * three linked wheels, or find one by typing. getData fetches the whole area list, splits it by
 * level into static lists and then messages the handler. The handler fills the first wheel,
 * preselects the first entry at each level and installs listeners that refill each lower wheel
 * when a higher one changes. locateTheWheel walks from a saved village id up to its qu and fires
 * those listeners, so the wheels show the saved path. The chosen village is kept in static target_
 * fields, which the confirm button stores in preferences and posts over EventBus before closing.
 */
package com.sj33333.partybuild.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.sj33333.partybuild.R;
import com.sj33333.partybuild.Session;
import com.sj33333.partybuild.WheelView;
import com.sj33333.partybuild.api.PostData;
import com.sj33333.partybuild.api.SJExApi;
import com.sj33333.partybuild.bean.LocationBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SwitchAreaActivity extends AppCompatActivity {
	private static final String tag = "SwitchAreaActivity";
	private static final String TAG = "SwitchAreaActivity";
	private ProgressDialog dialog;
	@InjectView(R.id.toolbar_switch_area)  Toolbar toolbar;
	@InjectView(R.id.et_search)  EditText etSearch;
	@InjectView(R.id.iv_search_bg)  ImageView ivSearchBg;
	@InjectView(R.id.tv_location_name)  TextView textView;
	@InjectView(R.id.main_wv1)  WheelView wheelView1;
	@InjectView(R.id.main_wv2)  WheelView wheelView2;
	@InjectView(R.id.main_wv3)  WheelView wheelView3;
	@InjectView(R.id.btn_confirm_area)  TextView btnConfirmArea;

	private Context context = this;
	private Activity activity = this;
	/**
	 * Lets the listeners pass a selection down to the saved zhen and village. The zhen listener
	 * turns it off after one pass, and the search turns it back on before relocating.
	 */
	private boolean hasMove = true;
	private boolean isFirstSelectArea; //判断是否第一次选择区域

	/**
	 * Each name list runs parallel to its id list, so index i of one names the entry at index i of
	 * the other. indexOf is called on the id lists to find the position a wheel should move to.
	 */
	private List<String> quNameList = new ArrayList<>();
	private List<String> quIdList = new ArrayList<>();
	private List<String> zhenNameList =  new ArrayList<>();
	private List<String> zhenIdList =  new ArrayList<>();
	private List<String> chunNameList =  new ArrayList<>();
	private List<String> chunIdList =  new ArrayList<>();
	/**
	 * The qu, zhen and village on the path to a saved or searched village. locateTheWheel fills
	 * them and the wheel listeners read them.
	 */
	private String quIdBySave;
	private String quNameBySave;
	private String zhenIdBySave;
	private String zhenNameBySave;
	private String cunIdBySave;
	private String cunNameBySave;

	/**
	 * These and the level lists are static, so they outlive the activity and a later instance
	 * starts with the last selection. target_qu, target_zhen and target_cun join id and name: id
	 * 12 with name A gives "12A".
	 */
	private static String target_qu = null;
	private static String target_zhen = null;
	private static String target_cun = null;
	private static String target_village = null;
	private static String target_village_id = null;
	private static String target_village_code = null;

	/**
	 * Areas grouped by the level string in the response. Levels are linked by pid: a level-4 entry
	 * belongs to the level-3 entry whose id equals its pid, and level 5 links to level 4 the same
	 * way.
	 */
	private static List<LocationBean> listLevel3 = new ArrayList<>();
	private static List<LocationBean> listLevel4 = new ArrayList<>();
	private static List<LocationBean> listLevel5 = new ArrayList<>();
	private ArrayList<LocationBean> allLocationBean;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Runs after the area list has been parsed. The qu wheel is filled first, then the
				// first qu's zhen and the first zhen's villages become the defaults. The listeners
				// are installed before locateTheWheel runs, so the saved village can override
				// those defaults.
				case 111:
					wheelView1.setItems(quNameList);

					zhenNameList.clear();
					String id_firstQu = null;
					String id_firstZhen = null;
					for (LocationBean i : listLevel3) {
						// Lookup is by name and the first match wins, so two qu with the same name
						// resolve to the earlier one in server order. A zhen or village is only
						// looked for under the chosen qu or zhen.
						if (i.area_name.equals(quNameList.get(0))) {
							id_firstQu = i.id;
							target_qu = id_firstQu + quNameList.get(0);
							break;
						}
					}
					for (LocationBean locationBean : listLevel4) {
						if (locationBean.pid.equals(id_firstQu)) {
							zhenNameList.add(locationBean.area_name);
							zhenIdList.add(locationBean.id);
						}
					}
					wheelView2.setItems(zhenNameList);

						if (zhenNameList.size() > 0) {
							for (LocationBean i : listLevel4) {
								// Requiring the id to be in zhenIdList stops a zhen with the same
								// name under another qu from being picked.
								if (i.area_name.equals(zhenNameList.get(0)) && zhenIdList.contains(i.id)) {
									id_firstZhen = i.id;
									target_zhen = id_firstZhen + zhenNameList.get(0);
									break;
								}
							}
					}

					// If the first qu has no zhen, id_firstZhen stays null, no pid equals it, and
					// the village wheel stays empty.
					for (LocationBean locationBean : listLevel5) {
						if (locationBean.pid.equals(id_firstZhen)) {
							chunNameList.add(locationBean.area_name);
							chunIdList.add(locationBean.id);
						}
					}

					if (chunNameList.size() > 0) {
						for (LocationBean i : listLevel5) {
							if (i.area_name.equals(chunNameList.get(0)) && chunIdList.contains(i.id)) {
								target_cun = i.id + chunNameList.get(0);
								target_village = chunNameList.get(0);
								target_village_id = i.id;
								target_village_code = i.area_code;
								break;
							}
						}
					} else {
						// No village to choose: none from an earlier visit stays selected.
						target_village = target_village_id = target_village_code = null;
					}
					textView.setText(target_village);
					wheelView3.setItems(chunNameList);

					// All three listeners ignore selectedIndex. Each finds the area by the item's
					// name, limited to entries under the level above.
					wheelView1.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
						@Override
						public void onSelected(int selectedIndex, String item) {

							zhenNameList.clear();
							zhenIdList.clear();
							String id = null;
							for (LocationBean i : listLevel3) {
								if (i.area_name.equals(item)) {
									id = i.id;
									target_qu = i.id + item;
									break;
								}
							}
							for (LocationBean locationBean : listLevel4) {
								if (locationBean.pid.equals(id)) {
									zhenNameList.add(locationBean.area_name);
									zhenIdList.add(locationBean.id);
								}
							}
							wheelView2.setItems(zhenNameList);

							chunNameList.clear();
							chunIdList.clear();

							String id_firstZhen = null;
							for (LocationBean i : listLevel4) {
								if (zhenNameList.size() > 0 && i.area_name.equals(zhenNameList.get(0)) && zhenIdList.contains(i.id)) {
									id_firstZhen = i.id;
									target_zhen = i.id + i.area_name;
									break;
								}
							}

							for (LocationBean locationBean : listLevel5) {
								if (locationBean.pid.equals(id_firstZhen)) {
									chunNameList.add(locationBean.area_name);
									chunIdList.add(locationBean.id);
								}
							}

							if (chunNameList.size() > 0) {
								for (LocationBean i : listLevel5) {
									if (i.area_name.equals(chunNameList.get(0)) && chunIdList.contains(i.id)) {
										target_cun = i.id + i.area_name;
										target_village = i.area_name;
										target_village_id = i.id;
										target_village_code = i.area_code;
										break;
									}
								}
							}else {
								// When a zhen has no villages, target_cun becomes a placeholder
								// and no village stays selected.
								target_cun = "  无";
								target_village = target_village_id = target_village_code = null;
							}

							wheelView3.setItems(chunNameList);

							textView.setText(target_village);
							// The choice cascades to the saved zhen only while hasMove is set. A
							// user who spins this wheel later gets the new qu's first zhen
							// instead.
							if (!TextUtils.isEmpty(zhenIdBySave) & hasMove) {
								wheelView2.getOnWheelViewListener().onSelected(zhenIdList.indexOf(zhenIdBySave), zhenNameBySave);
								wheelView2.setSeletion(zhenIdList.indexOf(zhenIdBySave));
							}

						}
					});

					wheelView2.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
						@Override
						public void onSelected(int selectedIndex, String item) {

							chunNameList.clear();
							chunIdList.clear();

							String id = null;
							for (LocationBean i : listLevel4) {
								if (i.area_name.equals(item) && zhenIdList.contains(i.id)) {
									id = i.id;
									target_zhen = i.id + i.area_name;
									break;
								}
							}
							for (LocationBean locationBean : listLevel5) {
								if (locationBean.pid.equals(id)) {
									chunNameList.add(locationBean.area_name);
									chunIdList.add(locationBean.id);
								}
							}

							if (chunNameList.size() > 0) {
								for (LocationBean i : listLevel5) {
									if (i.area_name.equals(chunNameList.get(0)) && chunIdList.contains(i.id)) {
										target_cun = i.id + i.area_name;
										target_village = i.area_name;
										target_village_id = i.id;
										target_village_code = i.area_code;
										break;
									}
								}
							}else {
								target_cun = "  无 ";
								target_village = target_village_id = target_village_code = null;
							}
							textView.setText(target_village);

							wheelView3.setItems(chunNameList);
							// Forwards to the saved village once and clears hasMove, which ends
							// the cascade started by locateTheWheel.
							if (!TextUtils.isEmpty(cunIdBySave) & hasMove) {
								wheelView3.getOnWheelViewListener().onSelected(chunIdList.indexOf(cunIdBySave), cunNameBySave);
								wheelView3.setSeletion(chunIdList.indexOf(cunIdBySave));
								hasMove = false;
							}

						}
					});

					// Only updates the selected village, since there is no lower level to refill.
					wheelView3.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
						@Override
						public void onSelected(int selectedIndex, String item) {
							for (LocationBean lb : listLevel5) {
								if (item.equals(lb.area_name) && chunIdList.contains(lb.id)) {
									target_cun = lb.id + item;
									target_village = item;
									target_village_id = lb.id;
									target_village_code = lb.area_code;
									break;
								}
							}
							textView.setText(target_village);
						}
					});

					// With null, locateTheWheel uses the village saved under current_id, if that
					// village is still in the list.
					locateTheWheel(null);//高亮当前村居
					break;

				case 404:
					SJExApi.toast(context, "网络不太好，请重试");
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_switch_area);
		ButterKnife.inject(this);

		Logger.init(tag);

		// toolbar home返回按钮设置
		toolbar.setTitle("选择村居");
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		wheelView1.setOffset(2);
		wheelView2.setOffset(2);
		wheelView3.setOffset(2);

		// The level lists are static and getData appends to them, so they are emptied here to
		// avoid duplicates left from an earlier visit.
		listLevel3.clear();
		listLevel4.clear();
		listLevel5.clear();
		quNameList.clear();
		quIdList.clear();
		zhenNameList.clear();
		chunNameList.clear();

		getData();

	}
	@OnClick({R.id.iv_search_bg,R.id.btn_confirm_area})
	public void onClick(View view) {
		switch (view.getId()) {

			case R.id.iv_search_bg:
				String areaText = etSearch.getText().toString();
				if (!TextUtils.isEmpty(areaText)) {
					// Splitting on an empty pattern breaks the query into single characters, so a
					// village matches when its name contains any one of them. The first match in
					// server order is taken: the query "AB" selects the first village whose name
					// has A or B.
					String[] keywords = areaText.split("");
					List<String> keyWordList = new ArrayList<>();
					Collections.addAll(keyWordList, keywords);

					boolean change = false;
					search:
					for (LocationBean village : listLevel5) {
						Log.i(tag, "村居名：" + village.area_name);
						Log.i(tag, "村居名长度：" + village.area_name.length());
						for (String keyword : keyWordList) {
							if (village.area_name.contains(keyword)){
								textView.setText(village.area_name);
								target_village = village.area_name;
								target_village_id = village.id;
								target_village_code = village.area_code;
								// Turns the cascade back on so the wheels follow the found village
								// to its zhen and qu.
								hasMove = true;
								locateTheWheel(target_village_id);
								change = true;
								break search;
							}
						}
					}
					if (!change) SJExApi.toast(context, "没有搜索到相关数据");
				}
				break;

			// Stores the selection in preferences, where locateTheWheel reads current_id on the
			// next visit. It also posts the same values with isChange set to yes.
			case R.id.btn_confirm_area:
				SJExApi.toast(context, "选择地区成功");
				SJExApi.putSP(context, "curVillageName", target_village);
				SJExApi.putSP(context, "current_id", target_village_id);
				SJExApi.putSP(context, "Addendum_area_code", target_village_code);
				EventBus.getDefault().post(new PostData().add("isChange","yes")
						.add("Addendum_area_code",target_village_code).add("curVillageName",target_village)
						.add("current_id",target_village_id));
				finish();
				break;
		}
	}

	/**
	 * Shows the spinner until the call returns, whether it succeeds or fails. onResponse does the
	 * parsing, and the wheels are built only when message 111 reaches the handler.
	 */
	private void getData() {
		onLoading(activity);
		Session.sjRetrofit.getVillageInfo(SJExApi.getHeaderMap()).enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				unLoading();
				// Only a 200 response is parsed. Any other code, like a failed request, leaves the
				// wheels empty and asks the user to retry.
				if (response.code() == 200) {
					Type type = new TypeToken<List<LocationBean>>(){}.getType();
					allLocationBean = SJExApi.getGson().fromJson(response.body(),type);
					// Entries with a level other than 3, 4 or 5 are dropped. Only level 3 fills
					// the name and id lists directly, because the lower lists depend on which qu
					// is chosen.
					for(LocationBean i : allLocationBean){
						if (i.level.equals("3")) {
							listLevel3.add(i);
							quNameList.add(i.area_name);
							quIdList.add(i.id);
						} else if (i.level.equals("4")) {
							listLevel4.add(i);
						} else if (i.level.equals("5")) {
							listLevel5.add(i);
						}
					}
					handler.sendEmptyMessage(111);
				} else if (response.code() != 200) {
					handler.sendEmptyMessage(404);
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				unLoading();
				Logger.e(t,"获取地区信息失败");
				handler.sendEmptyMessage(404);
			}
		});
	}

	//定位到地选择的村居
	private void locateTheWheel(String saveAreaId) {

		// With no id passed in, it uses the value SJExApi.accord gives for current_id, the key the
		// confirm button writes.
		if (TextUtils.isEmpty(saveAreaId)) saveAreaId = SJExApi.accord(context,"current_id");
		//遍历所有村居信息顺藤摸瓜找到响应区
		for (LocationBean cunBean:listLevel5){
			// Walks up from the village whose id matches, through its zhen, to its qu. If any link
			// is missing, nothing is set and the wheels keep their defaults. Firing the qu
			// listener starts a chain: it refills the zhen wheel and forwards to zhenIdBySave,
			// which refills the village wheel and forwards to cunIdBySave.
			if (cunBean.id.equals(saveAreaId)){
				for (LocationBean zhenBean:listLevel4){
					if (zhenBean.id.equals(cunBean.pid) ){
						for (LocationBean quBean:listLevel3) {
							if (quBean.id.equals(zhenBean.pid)) {
								quIdBySave = quBean.id;
								quNameBySave = quBean.area_name;
								zhenIdBySave = zhenBean.id;
								zhenNameBySave = zhenBean.area_name;
								cunIdBySave = cunBean.id;
								cunNameBySave = cunBean.area_name;

								wheelView1.getOnWheelViewListener().onSelected(quIdList.indexOf(quBean.id),quBean.area_name);
								wheelView1.setSeletion(quIdList.indexOf(quBean.id));
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		SJExApi.uStatisticsOnlyActivityResume(context,tag);
	}
	@Override
	public void onPause() {
		super.onPause();
		SJExApi.uStatisticsOnlyActivityPause(context,tag);
	}

	/**
	 * Creates the dialog once and reuses it on later calls. Touching outside it does not dismiss
	 * it.
	 */
	public void onLoading(Activity context) {
		if (dialog == null) {
			dialog = new ProgressDialog(context);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setIndeterminate(true);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		}
		dialog.show();
	}

	public void unLoading() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, so every menu selection counts as handled. Only the home
		// arrow closes the activity.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
				break;
		}

		return true;
	}
}
