/*
 * Phone-number and SMS-code login screen: onCreate inflates the layout, binds the views, registers
 * for EventBus events, reads the token-overdue flag, wires the two buttons and asks the server for
 * a help phone number. The code button checks the number, disables itself and starts a countdown
 * in which the handler and count60s pass curSecond back and forth once a second. The login button
 * checks both inputs, shows a spinner and sends the login request; on success it clears the
 * Addendum preferences, stores the user in Session and preferences, picks the next screen from
 * id_auth and finishes. helpPhone is filled in asynchronously and read later by the call menu,
 * which first needs CALL_PHONE, requested with code 10086.
 */
package com.sj33333.partybuild.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.chaychan.viewlib.PowerfulEditText;
import com.orhanobut.logger.Logger;
import com.sj33333.partybuild.R;
import com.sj33333.partybuild.Session;
import com.sj33333.partybuild.api.PostData;
import com.sj33333.partybuild.api.SJExApi;
import com.sj33333.partybuild.bean.TelHelpBean;
import com.sj33333.partybuild.bean.User;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 登录页面2
 * <p>1.填手机号</p>
 * <p>2.收验证码</p>
 * <p>3.输验证码</p>
 * <p>4.点登录</p>
 * <p>5.跳主页</p>
 */
public class Login2Activity extends AppCompatActivity {


    private static final String tag = "Login2Activity";
    /**
     * M60 is both the countdown start value and the message code for a tick, while OVER is the
     * code that restores the button; the two values differ, so the switch can tell them apart.
     */
    private static final int M60 = 60;
    private static final int OVER = 6;
    /**
     * Shared by the handler, which displays it, and count60s, which decrements it; it is put back
     * to M60 when it reaches zero, so the next request counts from 60 again.
     */
    private int curSecond = M60;


    @InjectView(R.id.toolbar_login)
    Toolbar toolbar;
    @InjectView(R.id.edit_phone)
    PowerfulEditText editPhone; // 输入手机号码
    @InjectView(R.id.edit_verification)
    PowerfulEditText editVerification; //输入验证码
    @InjectView(R.id.button_get_verification)
    TextView buttonGetVerification; // 获取验证码按钮
    @InjectView(R.id.button_login)
    ImageView buttonLogin; // 进入app
    private ProgressDialog dialog; //等待框

    private String helpPhone; // 咨询电话

    private String helpPhoneRemark;

    /**
     * When true, back presses are ignored, and a successful login of an already bound user
     * finishes without opening MainActivity.
     */
    private boolean isTokenOverdue; // 令牌是否过期 true过期了，false正常

    // 60s倒数
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A tick shows the current count and schedules count60s one second later, which
            // decrements and sends another tick: the button reads 60 S, 59 S, … 0 S, and one
            // second after 0 S an OVER message re-enables it.
            switch (msg.what) {
                case M60:
                    buttonGetVerification.setText(String.valueOf(curSecond) + " S");
                    postDelayed(count60s, 1000);
                    break;
                case OVER:
                    buttonGetVerification.setText("获取验证码");
                    buttonGetVerification.setClickable(true);
                    break;
            }

        }
    };

    /**
     * Both refer to this activity, so the anonymous listeners and callbacks below can reach it
     * where this would mean the callback itself.
     */
    private Context context = this;
    private Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化
        setContentView(R.layout.activity_login2);
        // Must come after setContentView, because the views are looked up in the inflated layout,
        // and before initView, which uses them.
        ButterKnife.inject(this);
        Logger.init(tag);

        // Paired with unregister in onDestroy.
        EventBus.getDefault().register(context);

        // Without the extra, the flag defaults to false, giving the normal flow.
        isTokenOverdue = getIntent().getBooleanExtra("tokenOverdue", false);

        initView();

        // 获取咨询号码
        initHelpPhone();

    }

    private void initView() {

        //  控件
        toolbar.setTitle("登录");
        // Makes the toolbar the action bar, so the menu from onCreateOptionsMenu appears on it.
        setSupportActionBar(toolbar);

        handleVerificationCode();
        handleLogin();

        // 在登录界面获取deviceToken
        SJExApi.uPush(context);

    }

    /**
     * 登录
     */
    private void handleLogin() {
        //清空表头缓存
        Session.setUser(null);
        // Runs once when the screen is created, not on each click, so any cached user is dropped
        // before a new login is attempted.
        Session.setUserJson(null);

        SJExApi.setCustomHeaderMap(); //重置表头

        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = editPhone.getText().toString().trim();
                String veri = editVerification.getText().toString().trim();
                // The number must be exactly 11 characters; for example, a 10-digit entry is
                // rejected here. Unlike the code request, there is no check for a leading 1.
                if (TextUtils.isEmpty(phone) || phone.length() != 11) {
                    SJExApi.toast(context, "手机号码有误，请重新输入");
                } else if (TextUtils.isEmpty(veri)) {
                    SJExApi.toast(context, "验证码为空，请输入");
                } else {
                    // The spinner is shown before the request is sent, and both callbacks dismiss
                    // it.
                    onLoading(activity);
                    Call<String> callLogin = Session.sjRetrofit.member(phone, veri, SJExApi.getHeaderMap());
                    callLogin.enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            unLoading();
                            // This condition is always true, so the raw response is always logged.
                            if ("1".equals("1"))
                                Logger.i(response.toString());

                            SJExApi.info(context, response);

                            // Only 200 or 201 with a non-empty body continue; any other result
                            // leaves the screen open, with only SJExApi.info reacting.
                            if (response.code() == 200 || response.code() == 201) {
                                String userJson = response.body();
                                if (!TextUtils.isEmpty(userJson)) {

                                    // 清空 补充登记 的缓存
                                    SJExApi.deleteSP(context, "Addendum_submit_id");
                                    SJExApi.deleteSP(context, "Addendum_submit_token");
                                    SJExApi.deleteSP(context, "Addendum_Name");
                                    SJExApi.deleteSP(context, "Addendum_Id");
                                    SJExApi.deleteSP(context, "Addendum_Branch");
                                    SJExApi.deleteSP(context, "addendum_json");
                                    SJExApi.deleteSP(context, "Addendum_Phone");
                                    SJExApi.deleteSP(context, "Addendum_hasSubmit");
                                    SJExApi.deleteSP(context, "Addendum_Veri");

                                    try {
                                        // 更新Token
                                        SJExApi.setCustomHeaderMap();

                                        // Invalid JSON throws here into the catch, before Session
                                        // or preferences are touched.
                                        User user = SJExApi.getGson().fromJson(userJson, User.class);
                                        Session.setUserJson(userJson);
                                        Session.setUser(user);

                                        // Token and raw user JSON are also saved to preferences,
                                        // so they outlive the in-memory Session.
                                        SJExApi.putSP(context, "curToken", user.getToken());
                                        SJExApi.putSP(context, "userInfoJson", userJson);

                                        Session.setFromStart(true);

                                        // 跳转页面
                                        if (user.getId_auth().equals("0")) {
                                            // An id_auth of "0" always goes to BindActivity;
                                            // otherwise MainActivity opens only when the token is
                                            // not overdue. In the overdue case finish alone
                                            // returns to whatever started this screen. A null
                                            // id_auth throws and lands in the catch.
                                            startActivity(new Intent(activity, BindActivity.class));
                                        } else {
                                            if (!isTokenOverdue)
                                                startActivity(new Intent(activity, MainActivity.class));
                                        }

                                        // Reached on every successful parse, whichever branch was
                                        // taken.
                                        finish();
                                    } catch (Exception e) {
                                        Logger.e(e, "登录返回json转换失败");
                                        if ("1".equals("1"))
                                            SJExApi.toast(context, "登录错误(测试版ps:Exception)");
                                        else SJExApi.toast(context, "登录错误");
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            unLoading();
                            Logger.e(t, "登录失败");
                            // hasNet separates a lost connection from other request errors, giving
                            // a different message for each.
                            if (SJExApi.hasNet()) {
                                if ("1".equals("1"))
                                    SJExApi.toast(context, "登录失败，有Exception");
                                else SJExApi.toast(context, "登录失败");
                            } else {
                                SJExApi.toast(context, "网络已断开，请检查网络状态");
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 验证码
     */
    private void handleVerificationCode() {
        buttonGetVerification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = editPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    SJExApi.toast(context, "请先输入号码");
                } else if (!phone.startsWith("1") || phone.length() != 11) {
                    SJExApi.toast(context, "号码有误，请重新确认");
                } else {
                    // 改变本地UI
                    buttonGetVerification.setClickable(false);
                    // The countdown starts at once, whatever the server later answers.
                    handler.sendEmptyMessage(M60);

                    SJExApi.setCustomHeaderMap();

                    // 发送请求
                    Call<String> callGetVeri = Session.sjRetrofit.sms(phone, "1", SJExApi.getHeaderMap());
                    callGetVeri.enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            // A reply is only handed to SJExApi.info; the countdown keeps running
                            // whether or not the code was sent.
                            SJExApi.info(context, response);
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            // This request never shows the spinner, so this only dismisses one
                            // left from an earlier login attempt.
                            unLoading();
                            Logger.e(t, "获取验证码失败");
                            if (SJExApi.hasNet()) {
                                if ("1".equals("1"))
                                    SJExApi.toast(context, "获取验证码错误，有Exception");
                                else SJExApi.toast(context, "获取验证码错误");
                            } else {
                                SJExApi.toast(context, "网络已断开，请检查网络状态");
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 接收通过EventBus传送过来的数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PostData event) {
        Map<String, String> mapEvent = event.getMap();
        // Only a "Login" entry equal to "exit" closes the screen; every other event is ignored.
        if (mapEvent != null && mapEvent.get("Login") != null) {
            if (mapEvent.get("Login").equals("exit")) {
                finish();
            }
        }
    }


    /**
     * 菜单栏，整个点击事件的处理
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_ask_call:
                // With the permission already granted the call is offered directly; otherwise it
                // is requested with code 10086, which matches the annotated callbacks below.
                if (AndPermission.hasPermission(context, Manifest.permission.CALL_PHONE)) {
                    // helpPhone is still null if initHelpPhone has not answered yet or failed.
                    if (TextUtils.isEmpty(helpPhone))
                        SJExApi.toast(context, "暂时没有咨询电话");
                    else SJExApi.callSomeone(activity, "电话咨询", "是否拨打号码：" + helpPhoneRemark, helpPhone);
                } else {
                    AndPermission.with(activity).requestCode(10086).permission(Manifest.permission.CALL_PHONE).send();
                }
                break;
        }

        // Returns true for every item, including ids not handled above.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the result, so AndPermission can call the method annotated with the matching
        // request code.
        AndPermission.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * 相应的权限设置成功，第三方框架回调
     *
     * @param grantedPermissions 已经允许的权限数组
     */
    @PermissionYes(10086)
    private void onCallPhoneGranted(List<String> grantedPermissions) {
        // Same logic as the menu branch, run once the permission has been granted.
        if (TextUtils.isEmpty(helpPhone))
            SJExApi.toast(context, "暂时没有咨询电话");
        else SJExApi.callSomeone(activity, "电话咨询", "是否拨打号码：" + helpPhoneRemark, helpPhone);
    }

    /**
     * 相应的权限已被拒绝
     *
     * @param deniedPermissions 已经拒绝的权限数组
     */
    @PermissionNo(10086)
    private void onCallPhoneDenied(List<String> deniedPermissions) {

        // A toast appears only for a permanent denial; a single refusal stays silent.
        if (AndPermission.hasAlwaysDeniedPermission(activity, deniedPermissions)) {
            SJExApi.toast(activity, "该权限已被禁止，请先在系统设置中开启该权限");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(context);
        // Drops any pending count60s post and tick messages, so nothing touches the button after
        // destroy.
        handler.removeCallbacksAndMessages(null);
    }

    // 等待框
    public void onLoading(Activity context) {
        //显示等待框
        if (dialog == null) {
            // Created lazily on first use and then reused for later calls.
            dialog = new ProgressDialog(context);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setIndeterminate(true);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        dialog.show();
    }

    /**
     * Does nothing if onLoading has never run.
     */
    public void unLoading() {
        //取消等待框
        if (dialog != null)
            dialog.dismiss();
    }


    // 60 倒数。。每次调用handle，都更新一次次数
    Runnable count60s = new Runnable() {
        @Override
        public void run() {
            // For example, at curSecond 1 this sets it to 0 and sends a tick showing 0 S; the next
            // run finds 0, resets it to 60 and sends OVER.
            if (curSecond > 0) {
                curSecond -= 1;
                handler.sendEmptyMessage(M60);
            } else {
                curSecond = M60;
                handler.sendEmptyMessage(OVER);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // 独立的Activity进入
        SJExApi.uStatisticsOnlyActivityResume(context, tag);

    }

    @Override
    public void onBackPressed() {
        // While the token is overdue, back does nothing, so the screen can only be left by logging
        // in.
        if (!isTokenOverdue)
            super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();

        // 独立的Activity离开
        SJExApi.uStatisticsOnlyActivityPause(context, tag);

    }

    /**
     * 获取咨询号码
     */
    private void initHelpPhone() {
        SJExApi.setCustomHeaderMap();
        // Headers are rebuilt before reading them, the same order used by the other requests here.
        Call<String> call = Session.sjRetrofit.helpPhoneLogin(SJExApi.getHeaderMap(), "2", "11");
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // The body is read as an array and only the first entry is used; a null or
                    // empty result clears helpPhone but leaves any earlier remark.
                    TelHelpBean[] helpPhoneBean = SJExApi.getGson().fromJson(response.body(), TelHelpBean[].class);
                    if (helpPhoneBean != null && helpPhoneBean.length > 0) {
                        helpPhone = helpPhoneBean[0].getTelephone();
                        helpPhoneRemark = helpPhoneBean[0].getRemark();
                    } else helpPhone = null;
                } catch (Exception e) {
                    Logger.e(e, "获取党员发展咨询出错");
                    helpPhone = null;
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A failed request leaves no number, so the call menu shows the no-number toast.
                helpPhone = null;
            }
        });
    }

}
