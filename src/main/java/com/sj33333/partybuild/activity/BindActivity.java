/*
 * Lets a signed-in user either certify ("0") or register ("1") by sending an ID number and name,
 * plus a chosen area for registration. The area is picked on another screen. This activity learns
 * of the choice through an EventBus event and then reads the chosen name and id from shared
 * preferences. A 200/201 reply is parsed into a User, which is stored in Session and preferences
 * before MainActivity opens. Leaving by back or home instead clears the session and returns to the
 * login screen. EventBus registration in onCreate is paired with unregistration in onDestroy.
 */
package com.sj33333.partybuild.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.chaychan.viewlib.PowerfulEditText;
import com.orhanobut.logger.Logger;
import com.sj33333.partybuild.R;
import com.sj33333.partybuild.Session;
import com.sj33333.partybuild.api.PostData;
import com.sj33333.partybuild.api.SJExApi;
import com.sj33333.partybuild.bean.User;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 认证或登记界面
 */
public class BindActivity extends AppCompatActivity {

    private static final String tag = "BindActivity";
    /**
     * Created lazily on the first onLoading call and reused for every later request.
     */
    private ProgressDialog dialog;

    private Context context = this;
    private Activity activity = this;
    @InjectView(R.id.edit_bind_area)
    TextView editArea;
    @InjectView(R.id.toolbar_bind)
    Toolbar toolbar;
    @InjectView(R.id.edit_bind_id)
    PowerfulEditText editId;
    @InjectView(R.id.edit_bind_name)
    PowerfulEditText editName;
    @InjectView(R.id.ll_bind_editor)
    LinearLayout llEditor;
    /**
     * Set only by onEventMainThread, so it is null until an area event arrives. It becomes "" when
     * the stored id is empty, and either value fails the registration check.
     */
    private String villageNumber;
    private String villageName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);
        ButterKnife.inject(this);
        // Needed so that selectArea/searchArea events posted while this screen is alive reach
        // onEventMainThread.
        EventBus.getDefault().register(this);
        toolbar.setTitle("认证/登记");
        setSupportActionBar(toolbar);

        //此控件不可点击，只可以通过点击获取区域来选择
        editArea.setClickable(false);
        ///返回键
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * The parameter shadows the context field. The dialog is built only once, and later calls just
     * show it again.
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
     * Does nothing if onLoading never ran, so both network callbacks can call it unconditionally.
     */
    public void unLoading() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar arrow goes through the same confirmation as the back key, so neither
            // path leaves without the prompt.
            case android.R.id.home:
                handleBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void handleBackPressed() {
        new AlertDialog.Builder(context)
                .setTitle("温馨提示")
                .setMessage("还未完成登记或认证，确定退出？退出后回到登录页面")
                .setCancelable(false)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Session.setUserJson(null);
                        Session.setUser(null);
                        SJExApi.deleteSP(context, "curToken");
                        SJExApi.deleteSP(context, "userInfoJson");
                        startActivity(new Intent(context, Login2Activity.class));
                        finish();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes the screen without the confirmation
        // dialog.
        handleBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        SJExApi.uStatisticsOnlyActivityResume(context, "BindActivity");
    }

    @Override
    public void onPause() {
        super.onPause();
        SJExApi.uStatisticsOnlyActivityPause(context, "BindActivity");
    }

    @OnClick({R.id.button_bind_get_area, R.id.button_bind_certification, R.id.button_bind_register})
    public void onViewClicked(View view) {
        // Dispatches on the clicked view's id; each id wired by the view injector has its own
        // case.
        switch (view.getId()) {
            case R.id.button_bind_get_area:
                getArea();
                break;
            case R.id.button_bind_certification:
                //认证
                postNameAndId("0");
                break;
            case R.id.button_bind_register:
                //登记
                postNameAndId("1");
                break;
            default:
                break;
        }
    }

    /**
     * 认证和登记
     * 先判断身份证号和姓名，登记时还需要已选择区域
     *
     * @param is_register "1"为登记，"0"为认证
     */
    private void postNameAndId(String is_register) {
        // The checks run in order: ID number, then name, then area only for registration. For
        // example, certification ("0") with no area picked passes all checks and sends a null
        // villageNumber.
        String param_number = editId.getText().toString().trim();
        String param_name = editName.getText().toString().trim();
        // Calls getToken on whatever Session.getCurrentUser returns, so a user must already be in
        // the session when a button is pressed.
        String param_token = Session.getCurrentUser().getToken();
        if (TextUtils.isEmpty(param_number)) {
            SJExApi.toast(context, "身份证号码不能为空");
        } else if (TextUtils.isEmpty(param_name)) {
            SJExApi.toast(context, "姓名不能为空");
        } else if (TextUtils.isEmpty(villageNumber) && is_register.equals("1")) {
            SJExApi.toast(context, "请选择区域");
        } else {
            // The spinner is shown before the request is queued, and both onResponse and onFailure
            // dismiss it.
            onLoading(BindActivity.this);
            Session.sjRetrofit.memberBind(param_token, param_number, param_name, villageNumber, is_register, SJExApi.getHeaderMap()).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Dismissed before the isFinishing check, so the spinner does not stay up when
                    // the reply is ignored.
                    unLoading();
                    // The user has left for the login screen meanwhile: the reply no longer counts.
                    if (isFinishing()) {
                        return;
                    }
                    if ("1".equals("1")) {
                        Logger.i(response.toString());
                        Logger.i(response.body());
                    }
                    // Runs for every status code, before the code is checked.
                    SJExApi.info(context, response);
                    // Only 200 and 201 count as success. A success with an empty body does nothing
                    // further: the spinner is gone and no message is shown.
                    if (response.code() == 200 || response.code() == 201) {
                        String userJson = response.body();
                        if (!TextUtils.isEmpty(userJson)) {
                            if ("1".equals("1"))
                                Logger.json(userJson);
                            try {
                                ///设置自定义请求头
                                SJExApi.setCustomHeaderMap();
                                //将返回数据转为实体类
                                User user = SJExApi.getGson().fromJson(userJson, User.class);
                                // Both the raw JSON and the parsed User go into Session, and the
                                // token and JSON go into the same two preference keys that
                                // handleBackPressed deletes.
                                Session.setUserJson(userJson);
                                Session.setUser(user);
                                SJExApi.putSP(context, "curToken", user.getToken());
                                SJExApi.putSP(context, "userInfoJson", userJson);
                                // Set before MainActivity starts, and finish() removes this screen
                                // so back from MainActivity does not return here.
                                Session.setFromStart(true);
                                startActivity(new Intent(activity, MainActivity.class));
                                finish();
                            } catch (Exception e) {
                                Logger.e(e, "登录返回json转换失败");
                                if ("1".equals("1")) {
                                    SJExApi.toast(context, "登录错误，有Exception");
                                } else {
                                    SJExApi.toast(context, "登录错误");
                                }
                            }
                        }
                    } else if (response.code() == 401) {
                        // The 401 is published as a PostData carrying token=401. This activity's
                        // own subscriber ignores it because it only reacts to
                        // selectArea/searchArea keys.
                        EventBus.getDefault().post(new PostData().add("token", String.valueOf(401)));
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Logger.e(t, "");
                    unLoading();
                    // SJExApi.hasNet picks between the general network message and the
                    // disconnected message.
                    if (SJExApi.hasNet()) {
                        if ("1".equals("1")) {
                            SJExApi.toast(context, "网络异常");
                        } else {
                            SJExApi.toast(context, "网络异常");
                        }
                    } else {
                        SJExApi.toast(context, "网络已断开，请检查网络状态");
                    }
                }
            });
        }
    }

    /**
     * 跳转到选择区域页面
     */
    private void getArea() {
        // Only opens the area screen. The result comes back through onEventMainThread rather than
        // an activity result.
        startActivity(new Intent(context, SwitchArea2Activity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the subscriber that was registered in onCreate.
        EventBus.getDefault().unregister(this);
    }

    //////////////////事件分发处理数据 start////////////////////////
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PostData event) {
        if (event != null) {
            if (event.getMap() != null) {
                // Either key triggers the same re-read of the stored selection, and the event's
                // values themselves are not read.
                if (event.getMap().containsKey("selectArea") || event.getMap().containsKey("searchArea")) {
                    //选择或搜索区域后的回调，从sp读取已选区域
                    Logger.i("SDFDFSDFSDF");
                    try {
                        String sp_villageName = SJExApi.accord(context, "curVillageName");
                        String sp_villageId = SJExApi.accord(context, "current_id");
                        // Null or empty preference values become "", so the area text is blanked
                        // and registration stays blocked until a non-empty id is stored.
                        villageName = TextUtils.isEmpty(sp_villageName) ? "" : sp_villageName;
                        villageNumber = TextUtils.isEmpty(sp_villageId) ? "" : sp_villageId;
                        editArea.setText(villageName);
                    } catch (Exception e) {
                        Logger.e(e, "后台返回的地区信息中，支部编码为空");
                    }
                }
            }
        }
    }
    //////////////////事件分发处理数据 end////////////////////////
}
