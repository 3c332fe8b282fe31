/*
 * Hosts a web page in a BridgeWebView and connects it to native screens through named JavaScript
 * bridge handlers. onCreate reads the intent, binds the views, wires the web client and handlers,
 * then loads the page. The page's navCtlHandler fills buttonList, and invalidateOptionsMenu makes
 * onPrepareOptionsMenu rebuild the toolbar menu from it. Picking one of those items sends that
 * button's JSON back to the page through navBtnCatchHandler. Long-pressing an image fetches it and
 * tries to read a QR code; if one is found, a dialog offers to save the image or open the decoded
 * text.
 */
package com.sj33333.partybuild.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SDCardUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.sj33333.partybuild.R;
import com.sj33333.partybuild.Session;
import com.sj33333.partybuild.api.PostData;
import com.sj33333.partybuild.api.SJExApi;
import com.sj33333.partybuild.api.SJWebHandler;
import com.sj33333.partybuild.bean.NativeToWeb;
import com.sj33333.partybuild.bean.TelHelpBean;
import com.sj33333.partybuild.bean.WebViewInfoBean;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WebActivity extends AppCompatActivity {
	
	@InjectView(R.id.toolbar_web)
	Toolbar toolbar;
	@InjectView(R.id.webView_web)
	BridgeWebView webView;
	@InjectView(R.id.tips_home_no_net)
	ImageView tipsNoNet;
	@InjectView(R.id.swipe_refresh)
	SwipeRefreshLayout refresh;
	@InjectView(R.id.view_blank_area)
	View viewBlankArea;
	@InjectView(R.id.button_listview)
	ListView mButtonListview;
	@InjectView(R.id.rl_more_button)
	LinearLayout mMoreButtonLayout;

	private MoreButtonAdapter mBtnListAdapter;
	
	private String url;
	/**
	 * Comes from the "develop" intent extra, false when absent. It picks the menu resource, adds
	 * the help item and triggers the help-phone lookup.
	 */
	private boolean isdevelop;
	private Context context = this;
	private Activity activity = this;

	private static final String tag = "WebActivity";
	private String navCtlHandlerJsonString;
	/**
	 * Holds the buttons the page last sent through navCtlHandler, as Gson parsed them, each
	 * expected to carry a "name". The menu code reads this list, and every reload empties it.
	 */
	private ArrayList<Object> buttonList = new ArrayList<>();
	/**
	 * Stays null until initHelpPhone gets a usable answer. The help menu item checks it before
	 * offering to dial.
	 */
	private String helpPhone;
	private String helpPhoneRemark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isdevelop = getIntent().getBooleanExtra("develop", false);
		setContentView(R.layout.activity_web);
		// Views must be bound here, because initView and initWebView use them right away.
		ButterKnife.inject(this);
		Logger.init(tag);
		// Paired with the unregister in onDestroy.
		EventBus.getDefault().register(context);
		SJExApi.uPush(context);
		initView();
		initWebView();
		
		if (isdevelop) {
			initHelpPhone();
		}

		((Session) getApplication()).addActivity(activity);
		
		// Loading comes last, after initView has read the url and the bridge handlers are
		// registered, so the page can call them as soon as it runs.
		loadUrl();
	}

	/**
	 * Request code for the older chooser path, whose result goes to mUploadMessage as a single
	 * Uri. REQUEST_SELECT_FILE is the API 21+ path, answered through uploadMessage with a Uri
	 * array.
	 */
	private static final int FILECHOOSER_RESULTCODE = 1;
	public final static int REQUEST_SELECT_FILE = 100;
	private ValueCallback<Uri> mUploadMessage;
	public ValueCallback<Uri[]> uploadMessage;
	/**
	 * Hands the chosen file back to the page's pending file input. Each callback is answered once
	 * and then set to null, so a later chooser starts fresh.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (requestCode == REQUEST_SELECT_FILE) {
				if (uploadMessage == null)
					return;
				uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
				uploadMessage = null;
			}
		} else if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage)
				return;
			// A canceled result or a null intent gives null; RESULT_OK with data gives
			// intent.getData().
			Uri result = intent == null || resultCode != RESULT_OK ? null
					: intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}

		else
			SJExApi.toast(context,"Failed to Upload Image");
	}
	
	private void initView() {
		Intent intent = getIntent();
		// Without the "native" extra, the title stays as laid out and url stays null.
		if (intent.getSerializableExtra("native") != null) {
			NativeToWeb bean = (NativeToWeb) intent.getSerializableExtra("native");
			toolbar.setTitle(bean.title);
			url = bean.url;
		}
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		refresh.setColorSchemeResources(R.color.colorPrimary);
		// Pull-to-refresh and a tap on the no-network image both drop the page's old buttons
		// before loading again. The reloaded page is expected to send its own through
		// navCtlHandler.
		refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
		    public void onRefresh() {
		    	reloadClearLastButtons();
		        loadUrl();
		    }
		});

		tipsNoNet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadClearLastButtons();
				loadUrl();
			}
		});
		
	}

	/**
	 * invalidateOptionsMenu makes onPrepareOptionsMenu run again, so the emptied list removes the
	 * page buttons from the toolbar.
	 */
	private void reloadClearLastButtons() {
		buttonList.clear();
		invalidateOptionsMenu();
	}

	private void initWebView() {
		SJExApi.setWebView(webView);
		
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				// Stops the spinner that loadUrl started once the page reports full progress.
				if (newProgress == 100 && refresh.isRefreshing()) {

					refresh.setRefreshing(false);
				}
			}

			// These openFileChooser overloads are not part of the public WebChromeClient API;
			// older WebView versions look them up by signature. Each one stores the callback and
			// opens an image picker, whose result comes back in onActivityResult under
			// FILECHOOSER_RESULTCODE.
			protected void openFileChooser(ValueCallback uploadMsg,
										   String acceptType) {

				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");

				WebActivity.this.startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
										   String acceptType, String capture) {

				mUploadMessage = uploadMsg;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				WebActivity.this.startActivityForResult(Intent.createChooser(intent, "File Browser"), FILECHOOSER_RESULTCODE);

			}

			protected void openFileChooser(ValueCallback<Uri> uploadMsg) {

				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");

				WebActivity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
			}


			@Override
			@RequiresApi(api = 21)
			public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
				// A callback left over from an earlier chooser is answered with null first,
				// because WebView waits for each callback to be answered.
				if (uploadMessage != null) {
					uploadMessage.onReceiveValue(null);
					uploadMessage = null;
				}

				uploadMessage = filePathCallback;

				Intent intent = fileChooserParams.createIntent();

				// If no app can handle the intent, the callback is dropped and false tells WebView
				// that no chooser opened.
				try {
					startActivityForResult(intent, REQUEST_SELECT_FILE);
				} catch (ActivityNotFoundException e) {
					uploadMessage = null;
					SJExApi.toast(context, "Cannot Open File Chooser");
					return false;
				}
				return true;
			}

		});

		// The shared default handlers are installed first, then this screen's own named handlers.
		SJWebHandler.setDefaultHandler(activity,webView);
		setCustomHandler(webView);
		
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				WebView.HitTestResult htr = webView.getHitTestResult();
				// Only long presses on images are handled; the hit test's extra holds the image
				// URL.
				if (htr.getType() == WebView.HitTestResult.IMAGE_TYPE) {
					final String picUrl = htr.getExtra();
					if (!TextUtils.isEmpty(picUrl))
						Glide.with(context).load(picUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
							@Override
							public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
								decode(resource, picUrl);
							}
						});
				}
				// Returning false leaves the long press to the WebView's own handling too.
				return false;
			}
		});
		
		
	}


	/**
	 * When connected, hides the no-network image, shows the spinner and loads url with the headers
	 * from SJExApi.getHeaderMapForWeb. When offline, shows the no-network image, whose tap
	 * retries, and stops any spinner.
	 */
	private void loadUrl() {
		if (NetworkUtils.isConnected()) {
			if (tipsNoNet.getVisibility() == View.VISIBLE)
				tipsNoNet.setVisibility(View.GONE);
			refresh.setRefreshing(true);
			webView.loadUrl(url, SJExApi.getHeaderMapForWeb());
		} else {

			if (tipsNoNet.getVisibility() == View.GONE)
				tipsNoNet.setVisibility(View.VISIBLE);
			if (refresh.isRefreshing())
				refresh.setRefreshing(false);
		}
	}
	
	/**
	 * Registers the handlers the page can call by name. Each handler replies through its
	 * CallBackFunction with a WebViewInfoBean status code.
	 */
	public void setCustomHandler(BridgeWebView bridgeWebView) {
		webView.registerHandler("navCtlHandler", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				// Empty data answers 204. Otherwise the JSON is parsed to a map, and only a
				// "button" key replaces the list and rebuilds the menu; a parsed map answers 200.
				// Example: {"button":[{"name":"A"}]} leaves one button, shown as a toolbar action.
				if (!TextUtils.isEmpty(data)) {
					navCtlHandlerJsonString = data;
					Map<String, Object> dataMap = SJExApi.getGson().fromJson(data,new TypeToken<Map<String, Object>>() {}.getType());
					if (dataMap != null) {
						if (dataMap.get("button") != null) {
							buttonList.clear();
							// Gson turns a JSON array held in an Object-valued map into an
							// ArrayList, so this cast holds when "button" is an array.
							ArrayList<Object> btnArray = (ArrayList<Object>) dataMap.get("button");
							if (btnArray != null && btnArray.size() > 0) {
								buttonList.addAll(btnArray);
							}
							invalidateOptionsMenu();
						}
						function.onCallBack(WebViewInfoBean.sStatusCode200);
					}
				}else {
					function.onCallBack(WebViewInfoBean.sStatusCode204);
				}

			}
		});

		bridgeWebView.registerHandler("openShareHandler", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				// The data must hold url, title, cover and description. Bad JSON or a missing key
				// throws JSONException and answers 302. The share sheet lists two platforms; its
				// start and success show toasts, and errors are only logged.
				try {
					JSONObject mShareJson = new JSONObject(data);
					UMWeb web = new UMWeb(mShareJson.get("url").toString());
					web.setTitle(mShareJson.get("title").toString());
					web.setThumb(new UMImage(activity, mShareJson.get("cover").toString()));
					web.setDescription(mShareJson.get("description").toString());
					new ShareAction(activity)
							.withMedia(web)
							.setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN)
							.setCallback(new UMShareListener() {
								@Override
								public void onStart(SHARE_MEDIA share_media) {
									SJExApi.toast(activity,"开始分享");
								}

								@Override
								public void onResult(SHARE_MEDIA share_media) {
									SJExApi.toast(activity,"分享成功");
								}

								@Override
								public void onError(SHARE_MEDIA share_media, Throwable throwable) {
									Logger.e(throwable,"友盟分享失败");
								}

								@Override
								public void onCancel(SHARE_MEDIA share_media) {

								}
							})
							.open();
				} catch (JSONException e) {
					e.printStackTrace();
					function.onCallBack(WebViewInfoBean.sStatusCode302);
				}

				}
		});

		bridgeWebView.registerHandler("showImagesHandler", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				// The raw JSON goes unchanged to ViewPagerActivityEx under "json". Only null data
				// answers 204, so an empty string still opens the viewer.
				if (data != null) {
					Intent intent = new Intent(context, ViewPagerActivityEx.class);
					intent.putExtra("json", data);
					activity.startActivity(intent);
					function.onCallBack(WebViewInfoBean.sStatusCode200);
				}else {
					function.onCallBack(WebViewInfoBean.sStatusCode204);
				}
			}
		});
		bridgeWebView.registerHandler("openNewWindowHandler", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				// Parses data as a NativeToWeb and routes by module. "webview" and "news" open
				// another WebActivity with the bean as its "native" extra, and "experience" opens
				// ExperienceActivity; each of these answers 200. A null module, "pdf", "album" or
				// "video" does nothing.
				if (!TextUtils.isEmpty(data)) {
					NativeToWeb bean = SJExApi.getGson().fromJson(data, NativeToWeb.class);

					if (bean.module != null && bean.module.equals("webview")) {
						Intent intent = new Intent(context, WebActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("native", bean);
						intent.putExtras(bundle);
						context.startActivity(intent);
						function.onCallBack(WebViewInfoBean.sStatusCode200);

					} else if (bean.module != null && bean.module.equals("news")) {
						Intent intent = new Intent(context, WebActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("native", bean);
						intent.putExtras(bundle);
						context.startActivity(intent);
						function.onCallBack(WebViewInfoBean.sStatusCode200);
					}else if (bean.module == null || bean.module.equals("pdf") || bean.module.equals("album") || bean.module.equals("video")) {

					}else if (bean.module != null && bean.module.equals("experience")) {
						Intent intent = new Intent(context, ExperienceActivity.class);

						Bundle bundle = new Bundle();
						bundle.putSerializable("native", bean);
						intent.putExtras(bundle);
						context.startActivity(intent);
						function.onCallBack(WebViewInfoBean.sStatusCode200);
					}
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(context);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(PostData event) {
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		SJExApi.uStatisticsOnlyActivityResume(context,tag);
		try {
	         // WebView.onResume is called through reflection; any failure is only logged.
	         webView.getClass().getMethod("onResume").invoke(webView,(Object[])null);
	    } catch (Exception e) {
	       Logger.e(e, "暂停网页视频的播放失败");
	    }
		
		// Session's flag lets another screen ask for a reload. It is cleared after one reload, so
		// later resumes do not reload again.
		if (Session.isShouldWebviewReload()) {
			reloadClearLastButtons();
			loadUrl();
			Session.setShouldWebviewReload(false);
		}

	}
	
	@Override
	public void onPause() {
		super.onPause();
		SJExApi.uStatisticsOnlyActivityPause(context,tag);
		// Releases all players and pauses the WebView, so media stops while the activity is in the
		// background.
		JCVideoPlayer.releaseAllVideos();
		try {
		     webView.getClass().getMethod("onPause").invoke(webView,(Object[])null);
		} catch(Exception e) {
	           Logger.e(e, "暂停网页视频的播放失败");
		}
	}
	


	/**
	 * Fetches help phone entries and uses only the first element of the returned array. An empty
	 * array, a parse error or a failed call leaves helpPhone null, so the menu item shows a toast
	 * instead of dialing.
	 */
	private void initHelpPhone() {
		Call<String> call = Session.sjRetrofit.helpPhone(SJExApi.getHeaderMap(), "1");
		call.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				try {
					TelHelpBean[] helpPhoneBean = SJExApi.getGson().fromJson(response.body(), TelHelpBean[].class);
					if (helpPhoneBean != null && helpPhoneBean.length>0) {
						helpPhone = helpPhoneBean[0].getTelephone();
						helpPhoneRemark = helpPhoneBean[0].getRemark();
					}else {
						helpPhone = null;
					}
				} catch (Exception e) {
					Logger.e(e,"获取党员发展咨询出错");
					helpPhone = null;
				}
			}
			@Override
			public void onFailure(Call<String> call, Throwable t) {
				helpPhone = null;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// onPrepareOptionsMenu clears the menu before each display, so the items shown come from
		// there rather than from these resources.
		if (isdevelop) {
			getMenuInflater().inflate(R.menu.toolbar, menu);
		}else {
			getMenuInflater().inflate(R.menu.menu_web2, menu);
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Rebuilds the menu from buttonList each time. A single button becomes an always-shown
		// toolbar action; two or more all go to the overflow. Example: [{name:A},{name:B}] gives
		// overflow items A and B.
		menu.clear();

		if (buttonList.size() == 1) {
			try {
				// The button is turned back into JSON through Gson so its "name" can be read. A
				// button without one is skipped after the stack trace is printed.
				menu.add(new JSONObject(SJExApi.getGson().toJson(buttonList.get(0))).getString("name"))
						.setVisible(true)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (buttonList.size() > 1) {
			for (Object button : buttonList) {
				try {
					menu.add(new JSONObject(SJExApi.getGson().toJson(button)).getString("name"))
							.setVisible(true)
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			}

		// The help item is added last, only in develop mode; onOptionsItemSelected recognizes it
		// by its title.
		if (isdevelop) {
			menu.add("转正求助")
					.setVisible(true)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Items carry no ids of their own, so they are matched by title.
		if (item.getTitle().equals("转正求助")) {
			if (TextUtils.isEmpty(helpPhone)) {
				SJExApi.toast(context, "暂时没有咨询电话");
			}else {
				SJExApi.callSomeone(activity, "咨询电话", "是否拨打：" + helpPhoneRemark, helpPhone);
			}
		}

		switch (item.getItemId()) {
		case android.R.id.home:
			// The WebView is destroyed before the activity finishes, the same as on back.
			webView.destroy();
			finish();
			break;
		default:
			break;
		}

		// Every button whose name equals the item's title is sent to the page, so two buttons
		// sharing a name are both sent. A parse error stops the loop.
		for (Object button : buttonList) {
			try {
				JSONObject jsonObject = new JSONObject(SJExApi.getGson().toJson(button));
				String name = jsonObject.getString("name");
				String title = (String) item.getTitle();
				Logger.i(jsonObject.toString());
				if (name.equals(title)) {
					webView.callHandler("navBtnCatchHandler", jsonObject.toString(), null);
				}
			} catch (Exception e) {
				Logger.e(e,"");
				break;
			}
		}
		return true;
	}

	@Override
	public void onBackPressed() {

		webView.destroy();
		super.onBackPressed();
	}

	/**
	 * A tap on the blank area hides the more-buttons panel.
	 */
	@OnClick(R.id.view_blank_area)
	public void onViewClicked(View view) {
		switch (view.getId()) {
		case R.id.view_blank_area:
			mMoreButtonLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the list it is given as rows. A tap on a row hides the panel and sends that button's
	 * JSON to navBtnCatchHandler.
	 */
	class MoreButtonAdapter extends BaseAdapter {

		private ArrayList<Object> buttonList = new ArrayList<>();
		private LayoutInflater mInflater = null;

		public MoreButtonAdapter(ArrayList<Object> list, Context context) {
			this.buttonList = list;
			this.mInflater = LayoutInflater.from(context);
	  }

	  @Override
	  public int getCount() {
			  return buttonList.size();

	  }

	  @Override
	  public Object getItem(int position) {

	  return buttonList.get(position);
	  }

	  @Override
	  public long getItemId(int position) {
	  return position;
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {


		  View view;
		  try {

			  // convertView is not reused; each call inflates a new 48dp-high row titled with the
			  // button's "name".
			  final String data = SJExApi.getGson().toJson(getItem(position));
			  JSONObject jsonObject = new JSONObject(data);
			  view = mInflater.inflate(R.layout.item_more_button_listview, null);
			  ((TextView) view).setHeight(ConvertUtils.dp2px(48));
			  ((TextView) view).setText(jsonObject.getString("name"));
			  view.setOnClickListener(new View.OnClickListener() {
				  @Override
				  public void onClick(View v) {
				  	mMoreButtonLayout.setVisibility(View.GONE);
					webView.callHandler("navBtnCatchHandler", data, null);
				  }
			  });


		  } catch (Exception e) {
		  e.printStackTrace();
			  view = null;
		  }

	  return view;
	  }

	}


	/**
	 * Decodes the QR code in an AsyncTask, off the main thread. The dialog appears only when
	 * non-empty text is decoded, so images without a code show nothing.
	 */
	private void decode(final Bitmap bitmap, final String url) {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				return QRCodeDecoder.syncDecodeQRCode(bitmap);
			}

			@Override
			protected void onPostExecute(final String result) {
				if (!TextUtils.isEmpty(result)) {
					// The dialog branches on these positions: index 0 saves the image, index 1
					// opens the decoded text.
					String[] items = {"保存到手机", "识别图中二维码"};
				 	showSimpleListDialog(items, result, url);

				}
			}

		}.execute();
	}

	private void showSimpleListDialog(final String[] items, final String res, final String url) {

		AlertDialog.Builder builder = new AlertDialog.Builder(WebActivity.this);
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 1) {
					NativeToWeb bean = new NativeToWeb("", "news", res);

					// Only the app's own pages get the bridge and the login headers; any other
					// code goes to the system, and a text that nothing opens is shown.
					if (!res.startsWith(SJExApi.getHostIp(context) + "/")) {
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(res)));
						} catch (ActivityNotFoundException e) {
							SJExApi.toast(context, res);
						}
					} else if (bean.module != null && bean.module.equals("news")) {
						Intent intent = new Intent(context, WebActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("native", bean);
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				}else if (which == 0) {
					// On Android 6 and later, missing storage write permission makes the save stop
					// with a toast; permission is not requested.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
							&& ContextCompat.checkSelfPermission(
								context,
								Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						SJExApi.toast(context, "缺少系统存储权限，请先去手机设置处开启再保存图片");
					}else {

						String sdCardPath = SDCardUtils.getSDCardPath();
						// Saves to a partyBuildPhotos folder under the SD card path, named after
						// the last segment of the image URL. Example: .../a/pic.jpg is saved as
						// partyBuildPhotos/pic.jpg.
						String photoPackage = sdCardPath+"partyBuildPhotos";
						String photoPath = url;
						String photoName = photoPath.substring(photoPath.lastIndexOf("/")+1);
						Log.i(tag,sdCardPath);
						Log.i(tag,photoPackage);
						Log.i(tag,photoPath);
						Log.i(tag,photoName);
						Log.i(tag,photoPackage + File.separator + photoName);
						// A file that already has this name counts as saved, and nothing is
						// downloaded.
						if (FileUtils.isFileExists(photoPackage + File.separator + photoName)) {
							SJExApi.toast(context,"已保存");
						}else {

							OkHttpUtils
									.get()
									.url(url)
									.build()
									.execute(new FileCallBack(photoPackage, photoName)
									{

										@Override
										public void onError(okhttp3.Call call, Exception e, int id) {
											e.printStackTrace();
											// A failed download deletes the partial file, so the
											// exists check does not later report it as saved.
											new File(photoPackage, photoName).delete();
											SJExApi.toast(context,"保存失败");

										}

										@Override
										public void onResponse(File response, int id) {
											SJExApi.toast(context,"保存成功");
											// Scanning the saved file makes it visible to gallery
											// and media apps.
											MediaScannerConnection.scanFile(
													context,
													new String[]{photoPackage + File.separator+ photoName},
													null,
													null);
										}
									});
						}
					}
				}
			}
		});
		builder.setCancelable(true);
		AlertDialog dialog = builder.create();
		dialog.show();

	}



}
