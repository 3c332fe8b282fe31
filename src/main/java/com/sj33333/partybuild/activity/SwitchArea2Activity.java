/*
 * Lets the user choose a district, a town and a village on three linked wheels, all built from one
 * flat list of LocationBean entries fetched from the server. onCreate runs startLogic, which sets
 * up the toolbar, registers with EventBus, clears the lists and calls getData. The response
 * callback sorts entries by level ("3" district, "4" town, "5" village) and sends message 111. The
 * handler for that message fills the wheels with each level's first entries, installs listeners
 * that cascade district to town to village, and then restores the saved village through
 * locateTheWheel. Confirm stores target_village_id and target_village, posts a selectArea event
 * and closes the screen, and a searchArea event also closes it.
 */
package com.sj33333.partybuild.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SwitchArea2Activity extends AppCompatActivity {

    private final static String tag = SwitchArea2Activity.class.getSimpleName();

    private Context context = this;
    private Activity activity = this;

    @InjectView(R.id.toolbar_bind)
    Toolbar toolbar;
    @InjectView(R.id.text_activity_switch_area)
    TextView textActivitySwitchArea;
    @InjectView(R.id.et_search)
    EditText etSearch;
    @InjectView(R.id.iv_search_bg)
    ImageView ivSearchBg;
    @InjectView(R.id.tv_location_name)
    TextView textView;
    @InjectView(R.id.main_wv1)
    WheelView wheelView1;
    @InjectView(R.id.main_wv2)
    WheelView wheelView2;
    @InjectView(R.id.main_wv3)
    WheelView wheelView3;
    @InjectView(R.id.btn_confirm_area)
    TextView btnConfirmArea;
    @InjectView(R.id.asdfasdfasdfasdf)
    Button asdfasdfasdfasdf;
    /**
     * Stays true until the town listener has restored the saved village once, so the saved
     * selection is replayed only on the first cascade and later manual choices are not pulled
     * back.
     */
    private boolean hasMove = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.inject, which looks the views up in it.
        setContentView(R.layout.activity_switch_area2);
        ButterKnife.inject(this);
        startLogic();

    }

    private void startLogic() {

        toolbar.setTitle("选择区域");
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        Logger.init(this.getClass().getSimpleName());
        // Needed for onEventMainThread to receive events; onDestroy unregisters the same object.
        EventBus.getDefault().register(context);

        wheelView1 = (WheelView) this.findViewById(R.id.main_wv1);
        wheelView2 = (WheelView) this.findViewById(R.id.main_wv2);
        wheelView3 = (WheelView) this.findViewById(R.id.main_wv3);

        textView = (TextView) this.findViewById(R.id.tv_location_name);

        wheelView1.setOffset(2);
        wheelView2.setOffset(2);
        wheelView3.setOffset(2);

        // The three level lists are static and outlive this instance, so without clearing them a
        // second visit would append the server list again.
        listLevel3.clear();
        listLevel4.clear();
        listLevel5.clear();

        quNameList.clear();
        quIdList.clear();
        zhenNameList.clear();
        chunNameList.clear();

        getData();

    }

    private void getData() {
        // The dialog stays up until unLoading runs in either callback.
        onLoading(activity);
        // The Retrofit callback runs on the main thread. On a non-200 response or a failed request
        // the wheels stay empty and the user is asked to retry.
        Session.sjRetrofit.getVillageInfo(SJExApi.getHeaderMap()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Logger.json(response.body());
                unLoading();
                // Only a 200 response is parsed; any other code sends 404 to the handler.
                if (response.code() == 200) {
                    // The anonymous TypeToken subclass keeps the generic type List<LocationBean>
                    // so Gson builds LocationBean elements.
                    Type type = new TypeToken<List<LocationBean>>() {
                    }.getType();
                    allLocationBean = SJExApi.getGson().fromJson(response.body(), type);
                    // Entries with any level other than "3", "4" or "5" are dropped. quNameList
                    // and quIdList are filled in step, so index k holds one district's name and
                    // id; for example, a level "3" entry with id "7" and name A gives
                    // quNameList[k] = A and quIdList[k] = "7".
                    for (LocationBean i : allLocationBean) {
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

                    // Wheel setup happens in the handler's case 111 once every entry has been
                    // sorted.
                    handler.sendEmptyMessage(111);

                } else {
                    handler.sendEmptyMessage(404);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                unLoading();
                Logger.e(t, "获取地区信息失败");
                handler.sendEmptyMessage(404);
            }
        });
    }

    @OnClick({R.id.btn_confirm_area, R.id.text_activity_switch_area})
    public void onClick(View view) {
        // Both ids come from the @OnClick list and from the listeners set in inject.
        switch (view.getId()) {
            case R.id.text_activity_switch_area:
                Intent intent = new Intent(context, SearchVillageActivity.class);
                // Passes every village (level 5) to the search screen; the cast works because
                // listLevel5 is an ArrayList.
                intent.putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>) listLevel5);
                startActivity(intent);
                break;
            case R.id.btn_confirm_area:
                // Stores the id of the village now selected, which is null when the chosen town
                // has none. locateTheWheel reads the same key on the next visit to restore this
                // choice.
                SJExApi.putSP(context, "current_id", target_village_id);
                SJExApi.putSP(context, "curVillageName", target_village);
                // Other subscribers can react to selectArea; this activity's own subscriber only
                // reacts to searchArea.
                EventBus.getDefault().post(new PostData().add("selectArea", "yes"));
                finish();
                break;
        }
    }

    private static List<LocationBean> listLevel3 = new ArrayList<LocationBean>();
    private static List<LocationBean> listLevel4 = new ArrayList<LocationBean>();
    private static List<LocationBean> listLevel5 = new ArrayList<LocationBean>();
    private ArrayList<LocationBean> allLocationBean;
    /**
     * Filled by locateTheWheel with the saved village's district, town and village. The wheel
     * listeners use them to continue the restore down the levels.
     */
    private String quIdBySave;
    private String quNameBySave;
    private String zhenIdBySave;
    private String zhenNameBySave;
    private String cunIdBySave;
    private String cunNameBySave;
    /**
     * Name and id lists are kept in step in pairs. The restore code relies on this when it takes
     * an id's indexOf as the wheel index for the name.
     */
    private List<String> quNameList = new ArrayList<String>();
    private List<String> quIdList = new ArrayList<String>();
    private List<String> zhenNameList = new ArrayList<String>();
    private List<String> zhenIdList = new ArrayList<String>();
    private List<String> chunNameList = new ArrayList<String>();
    private List<String> chunIdList = new ArrayList<String>();
    /**
     * target_qu, target_zhen and target_cun hold id followed by name; for example, id "7" and name
     * A give "7A". target_village and target_village_id are what confirm stores. These are static,
     * so values outlive the activity until the cascade overwrites them.
     */
    private static String target_qu = null, target_zhen = null, target_cun = null, target_village = null, target_village_id = null;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 111:
                    unLoading();
                    // Wheel 1 gets every district name in server order.
                    wheelView1.setItems(quNameList);
                    zhenNameList.clear();
                    String id_firstQu = null, id_firstZhen = null;
                    for (LocationBean i : listLevel3) {
                        // Lookups match by area_name, and the first match wins. A district name
                        // that appears twice resolves to the earlier entry; towns and villages are
                        // only looked for under the chosen district or town.
                        if (i.area_name.equals(quNameList.get(0))) {
                            id_firstQu = i.id;
                            target_qu = id_firstQu + quNameList.get(0);
                            break;
                        }
                    }
                    // Collects the towns whose pid is the first district's id. Their names go to
                    // wheel 2 and their ids go to zhenIdList at the same index.
                    for (LocationBean i : listLevel4) {
                        if (i.pid.equals(id_firstQu)) {
                            zhenNameList.add(i.area_name);
                            zhenIdList.add(i.id);
                        }
                    }
                    wheelView2.setItems(zhenNameList);
                    if (zhenNameList.size() > 0) {
                        for (LocationBean i : listLevel4) {
                            // The zhenIdList check keeps the match to towns under this district
                            // even if another district has a town with the same name.
                            if (i.area_name.equals(zhenNameList.get(0)) && zhenIdList.contains(i.id)) {
                                id_firstZhen = i.id;
                                target_zhen = id_firstZhen + zhenNameList.get(0);
                                break;
                            }
                        }
                    }
                    // If there are no towns, id_firstZhen stays null, and pid.equals(null) is
                    // false for every entry, so no villages are collected.
                    for (LocationBean i : listLevel5) {
                        if (i.pid.equals(id_firstZhen)) {
                            chunNameList.add(i.area_name);
                            chunIdList.add(i.id);
                        }
                    }
                    if (chunNameList.size() > 0) {
                        for (LocationBean i : listLevel5) {
                            if (i.area_name.equals(chunNameList.get(0)) && chunIdList.contains(i.id)) {
                                target_cun = i.id + chunNameList.get(0);
                                target_village = chunNameList.get(0);
                                target_village_id = i.id;
                                break;
                            }
                        }
                    } else {
                        // No village to choose: none from an earlier visit stays selected.
                        target_village = target_village_id = null;
                    }


                    // With a null village, the TextView shows empty text.
                    textView.setText(target_village);
                    wheelView3.setItems(chunNameList);
                    // Picking a district rebuilds wheel 2 with its towns and wheel 3 with the
                    // first town's villages, and targets the first of each.
                    wheelView1.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                        @Override
                        public void onSelected(int selectedIndex, String item) {
                            zhenNameList.clear();
                            zhenIdList.clear();
                            // If the name matches no district, id stays null and no towns are
                            // found.
                            String id = null;
                            for (LocationBean i : listLevel3) {
                                if (i.area_name.equals(item)) {
                                    id = i.id;
                                    target_qu = i.id + item;
                                    break;
                                }
                            }
                            for (LocationBean i : listLevel4) {
                                if (i.pid.equals(id)) {
                                    zhenNameList.add(i.area_name);
                                    zhenIdList.add(i.id);
                                }
                            }
                            wheelView2.setItems(zhenNameList);
                            chunNameList.clear();
                            chunIdList.clear();
                            String id_firstZhen = null;
                            for (LocationBean i : listLevel4) {
                                // The size check comes first, so get(0) is never called on an
                                // empty town list.
                                if (zhenNameList.size() > 0 && i.area_name.equals(zhenNameList.get(0)) && zhenIdList.contains(i.id)) {
                                    id_firstZhen = i.id;
                                    target_zhen = i.id + i.area_name;
                                    break;
                                }
                            }
                            for (LocationBean i : listLevel5) {
                                if (i.pid.equals(id_firstZhen)) {
                                    chunNameList.add(i.area_name);
                                    chunIdList.add(i.id);
                                }
                            }
                            // When that town has no villages, target_cun becomes a placeholder
                            // and no village stays selected.
                            if (chunNameList.size() > 0) {
                                for (LocationBean i : listLevel5) {
                                    if (i.area_name.equals(chunNameList.get(0)) && chunIdList.contains(i.id)) {
                                        target_cun = i.id + i.area_name;
                                        target_village = i.area_name;
                                        target_village_id = i.id;
                                        break;
                                    }
                                }
                            } else {
                                target_cun = "  无";
                                target_village = target_village_id = null;
                            }
                            wheelView3.setItems(chunNameList);

                            textView.setText(target_village);

                            // While the restore is pending, the town listener is called directly
                            // with the saved town's index and name, so the villages are rebuilt
                            // for it. Then wheel 2 is moved to that index, taken from the
                            // zhenIdList just rebuilt for this district.
                            if (!TextUtils.isEmpty(zhenIdBySave) & hasMove) {
                                wheelView2.getOnWheelViewListener().onSelected(zhenIdList.indexOf(zhenIdBySave), zhenNameBySave);
                                wheelView2.setSeletion(zhenIdList.indexOf(zhenIdBySave));
                            }
                        }
                    });

                    // Choosing a town rebuilds wheel 3 and targets its first village. If the town
                    // has none, no village stays selected.
                    wheelView2.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                        @Override
                        public void onSelected(int selectedIndex, String item) {
                            chunNameList.clear();
                            chunIdList.clear();
                            String id = null;
                            for (LocationBean i : listLevel4) {
                                // Matching by name is limited to ids in zhenIdList, so a town name
                                // shared with another district gives this district's town.
                                if (i.area_name.equals(item) && zhenIdList.contains(i.id)) {
                                    id = i.id;
                                    target_zhen = i.id + i.area_name;
                                    break;
                                }
                            }
                            for (LocationBean i : listLevel5) {
                                if (i.pid.equals(id)) {
                                    chunNameList.add(i.area_name);
                                    chunIdList.add(i.id);
                                }
                            }
                            if (chunNameList.size() > 0) {
                                for (LocationBean i : listLevel5) {
                                    if (i.area_name.equals(chunNameList.get(0)) && chunIdList.contains(i.id)) {
                                        target_cun = i.id + i.area_name;
                                        target_village = i.area_name;
                                        target_village_id = i.id;
                                        break;
                                    }
                                }
                            } else {
                                target_cun = "  无 ";
                                target_village = target_village_id = null;
                            }
                            textView.setText(target_village);
                            wheelView3.setItems(chunNameList);
                            // Restores the saved village in the same way, then clears hasMove so
                            // the restore runs only once.
                            if (!TextUtils.isEmpty(cunIdBySave) & hasMove) {
                                wheelView3.getOnWheelViewListener().onSelected(chunIdList.indexOf(cunIdBySave), cunNameBySave);
                                wheelView3.setSeletion(chunIdList.indexOf(cunIdBySave));
                                hasMove=false;
                            }
                        }
                    });

                    wheelView3.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                        @Override
                        public void onSelected(int selectedIndex, String item) {
                            // The name is matched among the current town's villages, so a name
                            // shared with another town's village gives this town's one.
                            for (LocationBean lb : listLevel5) {
                                if (item.equals(lb.area_name) && chunIdList.contains(lb.id)) {
                                    target_cun = lb.id + item;
                                    target_village = item;
                                    target_village_id = lb.id;
                                    break;
                                }
                            }
                            textView.setText(target_village);
                        }
                    });
                    // Must run after the three listeners are set, because it calls wheel 1's
                    // listener through getOnWheelViewListener.
                    locateTheWheel();
                    break;
                // Sent on a non-200 response or a failed request; the wheels are left unfilled.
                case 404:
                    SJExApi.toast(context, "网络不太好，请重试");
                    break;
            }
        }

    };

    /**
     * Walks from the saved village id up through pid links to its town and district. For example,
     * saved id "55", village 55 with pid "12", town 12 with pid "7" and district 7 give the saved
     * ids "7", "12" and "55". It then fires wheel 1's listener at the index of "7" in quIdList,
     * which starts the cascade. If no village has the saved id, including when the saved id is
     * null, nothing changes and the first entries stay selected.
     */
    private void locateTheWheel() {
        String saveAreaId = SJExApi.accord(context, "current_id");
        for (LocationBean cunBean : listLevel5) {
            if (cunBean.id.equals(saveAreaId)) {
                for (LocationBean zhenBean : listLevel4) {
                    if (zhenBean.id.equals(cunBean.pid)) {
                        for (LocationBean quBean : listLevel3) {
                            if (quBean.id.equals(zhenBean.pid)) {
                                quIdBySave = quBean.id;
                                quNameBySave = quBean.area_name;
                                zhenIdBySave = zhenBean.id;
                                zhenNameBySave = zhenBean.area_name;
                                cunIdBySave = cunBean.id;
                                cunNameBySave = cunBean.area_name;
                                wheelView1.getOnWheelViewListener().onSelected(quIdList.indexOf(quBean.id), quBean.area_name);
                                wheelView1.setSeletion(quIdList.indexOf(quBean.id));
                            }
                        }
                    }
                }
            }
        }
    }

    private ProgressDialog dialog;

    /**
     * The dialog is created on the first call and reused after that, so repeated calls show the
     * same spinner.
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

    /**
     * 在请求数据结束后调用
     */
    public void unLoading() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PostData event) {
        if (event == null || event.getMap() == null) {
            return;
        }

        if (event.getMap().containsKey("searchArea")) {
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in startLogic, so this activity is not kept in EventBus after
        // it is destroyed.
        EventBus.getDefault().unregister(context);
    }
}
