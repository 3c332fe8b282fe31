/*
 * Phone-number and SMS-code login screen. onCreate binds the views, subscribes to EventBus, reads
 * the tokenOverdue flag, wires the click listeners and starts an async fetch of a help phone
 * number for the options menu. Requesting a code disables its button and starts a countdown: the
 * handler and the count60s runnable pass control back and forth and share curSecond. Logging in
 * checks the input, shows a progress dialog and posts the phone, code and id. On a 200 or 201 with
 * a parsable body, it stores the user in Session and shared preferences, clears the saved Addendum
 * entries, and leaves the screen. When tokenOverdue is set, back is ignored, so the screen closes
 * only by logging in or by a "Login"="exit" event.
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
 * 手机号验证码登录界面
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * Used both as the Logger tag and as the page name for the resume/pause statistics calls.
     */
    private static final String tag = "LoginActivity";
    @InjectView(R.id.button_addendum)
    ImageView buttonAddendum;
    @InjectView(R.id.toolbar_login)
    Toolbar toolbar;
    @InjectView(R.id.edit_phone)
    PowerfulEditText editPhone;
    @InjectView(R.id.edit_identification)
    PowerfulEditText editIdentification;
    @InjectView(R.id.edit_verification)
    PowerfulEditText editVerification;
    @InjectView(R.id.button_get_verification)
    TextView buttonGetVerification;
    @InjectView(R.id.button_login)
    ImageView buttonLogin;
    private ProgressDialog dialog;
    /**
     * These are message codes for the handler, not durations. M60 shares its value with the start
     * value of curSecond.
     */
    private static final int M60 = 60, OVER = 6;
    /**
     * Seconds left on the countdown. Only count60s changes it, and it resets it to 60 when it
     * reaches zero.
     */
    private int curSecond = 60;
    /**
     * Built during field initialisation on the main thread, so messages run where the views can be
     * touched. M60 shows the remaining seconds and schedules count60s one second later. OVER
     * restores the label and makes the button clickable again.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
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
     * Read once from the launching Intent. When true, a successful login only finishes this screen
     * and back presses are swallowed.
     */
    private boolean isTokenOverdue;
    /**
     * Both fields refer to this activity. The anonymous listeners and callbacks below use them
     * instead of an outer-class this.
     */
    private Context context = this;
    private Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.inject(this);
        Logger.init(tag);
        // Must stay paired with the unregister in onDestroy. onEventMainThread only receives exit
        // events while registered.
        EventBus.getDefault().register(context);
        isTokenOverdue = getIntent().getBooleanExtra("tokenOverdue", false);
        initView();
        // Runs asynchronously. Until it answers, helpPhone stays null and the call menu shows the
        // no-number toast.
        initHelpPhone();
    }

    private void initView() {
        toolbar.setTitle("登录");
        setSupportActionBar(toolbar);
        handleVerificationCode();
        handleLogin();
        handleAddendum();
        SJExApi.uPush(context);
    }

    private void handleAddendum() {
        buttonAddendum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, AddendumActivity.class));
            }
        });
    }

    /**
     * Drops any current user from Session each time the screen is built, before a new login can
     * set one again.
     */
    private void handleLogin() {
        Session.setUser(null);
        Session.setUserJson(null);
        SJExApi.setCustomHeaderMap();
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = editIdentification.getText().toString().trim();
                String phone = editPhone.getText().toString().trim();
                String veri = editVerification.getText().toString().trim();
                if (!"1".equals("1") && TextUtils.isEmpty(id)) {
                    SJExApi.toast(context, "身份证号输入有误，请重新输入");
                    return;
                }
                // The phone must be non-empty and exactly 11 characters after trimming, with no
                // digit check. For example, "138 0013 8000" trims to 13 characters and is
                // rejected.
                if (TextUtils.isEmpty(phone)) {
                    SJExApi.toast(context, "手机号码输入有误，请重新输入");
                    return;
                } else if (phone.length() != 11) {
                    SJExApi.toast(context, "手机号码输入有误，请重新输入");
                    return;
                }
                if (TextUtils.isEmpty(veri)) {
                    SJExApi.toast(context, "验证码为空，请输入");
                    return;
                }
                // Both callbacks below dismiss this dialog. The id passed on the next line may be
                // empty.
                onLoading(activity);
                Session.sjRetrofit.login(phone, veri, id, SJExApi.getHeaderMap()).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if ("1".equals("1")) {
                            Logger.i(response.toString());
                        }
                        unLoading();
                        SJExApi.info(context, response);
                        // Only 200 and 201 count as success. Any other code only goes through
                        // SJExApi.info and the screen stays open, as it also does for an empty
                        // body.
                        if (response.code() == 200 || response.code() == 201) {
                            String userJson = response.body();
                            if (TextUtils.isEmpty(userJson)) {
                                return;
                            }
                            // Removes the nine Addendum preference entries before the new user is
                            // stored.
                            SJExApi.deleteSP(context, "Addendum_submit_id");
                            SJExApi.deleteSP(context, "Addendum_submit_token");
                            SJExApi.deleteSP(context, "Addendum_Name");
                            SJExApi.deleteSP(context, "Addendum_Id");
                            SJExApi.deleteSP(context, "Addendum_Branch");
                            SJExApi.deleteSP(context, "addendum_json");
                            SJExApi.deleteSP(context, "Addendum_Phone");
                            SJExApi.deleteSP(context, "Addendum_hasSubmit");
                            SJExApi.deleteSP(context, "Addendum_Veri");
                            // fromJson runs before either Session setter, so a body that fails to
                            // parse leaves Session unchanged. The exception is logged and a toast
                            // is shown instead of leaving the screen.
                            try {
                                SJExApi.setCustomHeaderMap();
                                User user = SJExApi.getGson().fromJson(userJson, User.class);
                                Session.setUserJson(userJson);
                                Session.setUser(user);
                                SJExApi.putSP(context, "curToken", user.getToken());
                                SJExApi.putSP(context, "userInfoJson", userJson);
                                Session.setFromStart(true);
                                // With tokenOverdue set, finishing returns to whatever activity
                                // lies underneath instead of opening MainActivity.
                                if (!isTokenOverdue) {
                                    startActivity(new Intent(activity, MainActivity.class));
                                }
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
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        unLoading();
                        Logger.e(t, "登录失败");
                        // hasNet decides which message to show: a login-failure toast with network
                        // present, or a network-disconnected toast without it.
                        if (SJExApi.hasNet()) {
                            if ("1".equals("1")) {
                                SJExApi.toast(context, "登录失败，有Exception");
                            } else {
                                SJExApi.toast(context, "登录失败");
                            }
                        } else {
                            SJExApi.toast(context, "网络已断开，请检查网络状态");
                        }
                    }
                });
            }
        });
    }

    private void handleVerificationCode() {
        buttonGetVerification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike login, this only requires a non-empty number that starts with "1", with
                // no length check.
                String number = editPhone.getText().toString().trim();
                if (TextUtils.isEmpty(number)) {
                    SJExApi.toast(context, "请先输入号码");
                    return;
                }
                if (!number.startsWith("1")) {
                    SJExApi.toast(context, "号码有误，请重新确认");
                    return;
                }
                // The button is locked and the countdown starts before the request is sent. A
                // failed request does not stop the countdown, so the button stays locked until
                // OVER.
                buttonGetVerification.setClickable(false);
                handler.sendEmptyMessage(M60);
                SJExApi.setCustomHeaderMap();
                Session.sjRetrofit.sms(number, "1", SJExApi.getHeaderMap()).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        SJExApi.info(context, response);
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        unLoading();
                        Logger.e(t, "获取验证码失败");
                        if (SJExApi.hasNet()) {
                            if ("1".equals("1")) {
                                SJExApi.toast(context, "获取验证码错误，有Exception");
                            } else {
                                SJExApi.toast(context, "获取验证码错误");
                            }
                        } else {
                            SJExApi.toast(context, "网络已断开，请检查网络状态");
                        }
                    }
                });
            }
        });
    }

    // 每秒倒计时一次，结束后恢复获取验证码按钮
    Runnable count60s = new Runnable() {
        @Override
        public void run() {
            // Trace: a click shows "60 S"; each run one second later decrements and resends M60,
            // down to "0 S". The next run resets curSecond to 60 and sends OVER, so the button is
            // locked for about 61 seconds.
            if (curSecond > 0) {
                curSecond--;
                handler.sendEmptyMessage(M60);
            } else {
                curSecond = 60;
                handler.sendEmptyMessage(OVER);
            }
        }
    };

    /**
     * Delivered on the main thread. Only a map whose "Login" value equals "exit" closes the
     * screen, and a missing map or key is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PostData event) {
        Map<String, String> mapEvent = event.getMap();
        if (mapEvent != null) {
            if (mapEvent.get("Login") != null) {
                if (mapEvent.get("Login").equals("exit"))
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_ask_call:
                // With CALL_PHONE already held, the prompt shows at once. Otherwise a request goes
                // out under code 10086, and the result arrives at onCallPhoneGranted or
                // onCallPhoneDenied through onRequestPermissionsResult.
                if (AndPermission.hasPermission(context, Manifest.permission.CALL_PHONE)) {
                    if (TextUtils.isEmpty(helpPhone)) {
                        SJExApi.toast(context, "暂时没有咨询电话");
                    } else {
                        SJExApi.callSomeone(activity, "电话咨询", "是否拨打号码：" + helpPhoneRemark, helpPhone);
                    }
                } else {
                    AndPermission.with(activity)
                            .requestCode(10086)
                            .permission(Manifest.permission.CALL_PHONE)
                            .send();
                }
                break;
        }
        // Returns true for every item, so all menu selections are treated as handled here.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, final int[] grantResults) {
        // AndPermission matches requestCode against the @PermissionYes/@PermissionNo annotations
        // below, so their 10086 must equal the one requested in the menu handler.
        AndPermission.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    @PermissionYes(10086)
    private void onCallPhoneGranted(List<String> grantedPermissions) {
        if (TextUtils.isEmpty(helpPhone)) {
            SJExApi.toast(context, "暂时没有咨询电话");
        } else {
            SJExApi.callSomeone(activity, "电话咨询", "是否拨打号码：" + helpPhoneRemark, helpPhone);
        }
    }

    @PermissionNo(10086)
    private void onCallPhoneDenied(List<String> deniedPermissions) {
        // Only a permanent denial produces a toast. A one-time denial is silent.
        if (AndPermission.hasAlwaysDeniedPermission(activity, deniedPermissions)) {
            SJExApi.toast(activity, "该权限已被禁止，请先在系统设置中开启该权限");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(context);
        // Passing null removes every pending message and the posted count60s runnable, so the
        // countdown cannot update the button after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The dialog is created on first use and reused afterwards. The parameter shadows the context
     * field, and it only matters on the first call.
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
     * Does nothing when no dialog has been created yet.
     */
    public void unLoading() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SJExApi.uStatisticsOnlyActivityResume(context, tag);
    }

    @Override
    public void onBackPressed() {
        // While isTokenOverdue is true, back is swallowed and the activity stays on screen.
        if (!isTokenOverdue) {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        SJExApi.uStatisticsOnlyActivityPause(context, tag);
    }

    /**
     * Written only by the initHelpPhone callbacks and read by the call menu and the
     * permission-granted handler.
     */
    private String helpPhone, helpPhoneRemark;

    private void initHelpPhone() {
        SJExApi.setCustomHeaderMap();
        Session.sjRetrofit.helpPhoneLogin(SJExApi.getHeaderMap(), "2", "11").enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // Only the first entry is used. An empty or null array clears helpPhone, and
                    // helpPhoneRemark keeps its old value, which is unused while helpPhone is
                    // null.
                    TelHelpBean[] helpPhoneBean = SJExApi.getGson().fromJson(response.body(), TelHelpBean[].class);
                    if (helpPhoneBean == null || helpPhoneBean.length <= 0) {
                        helpPhone = null;
                    } else {
                        helpPhone = helpPhoneBean[0].getTelephone();
                        helpPhoneRemark = helpPhoneBean[0].getRemark();
                    }
                } catch (Exception e) {
                    Logger.e(e,"获取党员发展咨询出错");
                    helpPhone = null;
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A failed request clears helpPhone, so the menu then reports that there is no
                // consultation number.
                helpPhone = null;
            }
        });
    }
}
