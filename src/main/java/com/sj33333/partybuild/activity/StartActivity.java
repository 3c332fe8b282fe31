/*
 * Startup screen that waits briefly, asks for the phone-state permission on Android 6.0 and later,
 * and then decides where the user goes. initGetInfo sends the user to the addendum result screen
 * if its stored flag is set, and to login if no token is stored. Otherwise it loads the user from
 * the server by token when online, or from the cached user JSON when offline or after a network
 * failure. A loaded user is stored in Session before BindActivity or MainActivity starts, chosen
 * by whether id_auth is "0". A failure to load ends in a non-cancelable dialog that leads to
 * login.
 */
package com.sj33333.partybuild.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.blankj.utilcode.util.EncodeUtils;
import com.orhanobut.logger.Logger;
import com.sj33333.partybuild.R;
import com.sj33333.partybuild.Session;
import com.sj33333.partybuild.api.SJExApi;
import com.sj33333.partybuild.bean.User;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//启动页
public class StartActivity
        extends
        AppCompatActivity {

    private final static String tag = "StartActivity";

    private Context context = this;
    private Activity activity = this;

    /**
     * Created lazily by onLoading and reused by every later call.
     */
    private ProgressDialog dialog;//加载

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Runs on the main thread, because the handler belongs to the looper of the thread
            // that built the activity, so routing and dialogs may touch the UI here.
            if (msg.what == 1000) {//处理启动页结束
                // Runtime permissions exist only from API 23; on earlier versions the permission
                // was granted at install, so routing starts at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//判断版本
                    getPermission_READ_PHONE_STATE();//获取权限-READ_PHONE_STATE
                } else {
                    initGetInfo();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        Logger.init(tag);

        SJExApi.uPush(context);//初始化推送

        // The half-second delay runs on a background thread. If the sleep throws, the catch still
        // sends the message, so routing goes ahead.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    handler.sendEmptyMessage(1000);
                } catch (Exception e) {
                    Logger.e(e, "启动页延时异常");
                    handler.sendEmptyMessage(1000);
                }
            }
        }).start();
    }

    private void initGetInfo() {
        if (SJExApi.hasNet()) {
            // The addendum flag, which defaults to false, is checked before any stored token in
            // both the online and offline branches.
            boolean hasVeri = SJExApi.accord(context, "Addendum_Veri", false);
            if (hasVeri) {
                startActivity(new Intent(context, AddendumResultActivity.class));
                finish();
            } else {
                String token = SJExApi.accord(context, "curToken");
                if (TextUtils.isEmpty(token)) {
                    startActivity(new Intent(context, Login2Activity.class));
                    finish();
                } else {
                    // Online with a token, routing waits for the server's answer in getUserInfo.
                    getUserInfo(token);
                }
            }
        } else {
            boolean hasVeri = SJExApi.accord(context, "Addendum_Veri", false);
            if (hasVeri) {
                startActivity(new Intent(context, AddendumResultActivity.class));
                finish();
            } else {
                String token = SJExApi.accord(context, "curToken");
                if (TextUtils.isEmpty(token)) {
                    startActivity(new Intent(context, Login2Activity.class));
                    finish();
                } else {
                    // Offline, the user is rebuilt from the JSON cached by an earlier successful
                    // token request.
                    String userJson = SJExApi.accord(context, "userInfoJson");
                    try {
                        User user = SJExApi.getGson().fromJson(userJson, User.class);
                        // The intents below carry no extras, so Session is filled before the next
                        // screen starts.
                        Session.setUserJson(userJson);
                        Session.setUser(user);
                        Session.setFromStart(true);
                        // Any exception here, such as one from malformed cached JSON, lands in the
                        // catch and asks the user to log in again.
                        if (user.getId_auth().equals("0")) {
                            startActivity(new Intent(activity, BindActivity.class));
                        } else {
                            startActivity(new Intent(activity, MainActivity.class));
                        }
                        finish();
                    } catch (Exception e) {
                        new AlertDialog.Builder(context)
                                .setTitle("温馨提示")
                                .setMessage("为了保证您账号的有效性，请重新登录")
                                .setCancelable(false)
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        //去登录
                                        Intent intent = new Intent(context, Login2Activity.class);
                                        // The button opens login and finishes this screen, so
                                        // pressing back does not return to it.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                        finish();
                                    }
                                })
                                .create().show();
                    }
                }
            }
        }
    }

    /**
     * Fetches the user for a token asynchronously. Retrofit delivers both callbacks on the main
     * thread, so they can dismiss the spinner, start activities and show dialogs. Each callback
     * begins by dismissing the spinner shown here.
     */
    public void getUserInfo(String token) {
        onLoading(activity);
        Session.sjRetrofit
                .token(token, SJExApi.getHeaderMap())
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        unLoading();
                        if ("1".equals("1")) {
                            Logger.i(response.toString());
                            Logger.i(response.raw().toString());
                            Logger.json(response.body());
                        }

                        if (response.code() == 200) {
                            String userJson = response.body();
                            try {
                                User user = SJExApi.getGson().fromJson(userJson, User.class);
                                // The body is cached only after it parses, so the offline path and
                                // onFailure later read JSON that parsed once. The cache is written
                                // before the id_auth check, however, so it stays saved even if
                                // that check throws.
                                SJExApi.putSP(context, "userInfoJson", userJson);
                                Session.setUserJson(userJson);
                                Session.setUser(user);
                                Session.setFromStart(true);

                                if (user.getId_auth().equals("0")) {
                                    startActivity(new Intent(activity, BindActivity.class));
                                } else {
                                    startActivity(new Intent(activity, MainActivity.class));
                                }
                                finish();
                            } catch (Exception e) {
                                Logger.e(e, "token获取用户信息，json转换obj失败");
                                // The server may put a URL-encoded message in the "info" header.
                                // It is decoded and shown, or the default re-login text is shown
                                // when the header is absent or empty.
                                String info = response.headers().get("info");
                                new AlertDialog.Builder(context)
                                        .setTitle("温馨提示")
                                        .setMessage(TextUtils.isEmpty(info) ? "为了保证您账号的有效性，请重新登录" : EncodeUtils.urlDecode(info))
                                        .setCancelable(false)
                                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                //去登录
                                                Intent intent = new Intent(context, Login2Activity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                context.startActivity(intent);
                                                finish();
                                            }
                                        })
                                        .create().show();
                            }
                        } else {
                            // Any status other than 200 shows the same dialog, preferring the
                            // decoded "info" header.
                            String info = response.headers().get("info");
                            new AlertDialog.Builder(context)
                                    .setTitle("温馨提示")
                                    .setMessage(TextUtils.isEmpty(info) ? "为了保证您账号的有效性，请重新登录" : EncodeUtils.urlDecode(info))
                                    .setCancelable(false)
                                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            //去登录
                                            Intent intent = new Intent(context, Login2Activity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(intent);
                                            finish();
                                        }
                                    })
                                    .create().show();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        unLoading();
                        Logger.e(t, "");
                        try {
                            String userJson = SJExApi.accord(context, "userInfoJson");
                            User user = SJExApi.getGson().fromJson(userJson, User.class);
                            Session.setUserJson(userJson);
                            Session.setUser(user);
                            Session.setFromStart(true);

                            if (user.getId_auth().equals("0")) {
                                startActivity(new Intent(activity, BindActivity.class));
                            } else {
                                startActivity(new Intent(activity, MainActivity.class));
                            }
                            finish();
                        } catch (Exception e) {
                            new AlertDialog.Builder(context)
                                    .setTitle("温馨提示")
                                    .setMessage("为了保证您账号的有效性，请重新登录")
                                    .setCancelable(false)
                                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            //去登录
                                            Intent intent = new Intent(context, Login2Activity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(intent);
                                            finish();
                                        }
                                    })
                                    .create().show();
                        }
                    }
                });
    }

    //加载
    public void onLoading(Activity context) {
        // One dialog per activity, shown as an indeterminate spinner that an outside touch cannot
        // dismiss.
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setIndeterminate(true);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        dialog.show();
    }

    //关闭加载
    public void unLoading() {
        // Does nothing if onLoading never ran.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    //获取权限-READ_PHONE_STATE
    private static final int P_READ_PHONE_STATE = 567;

    public void getPermission_READ_PHONE_STATE() {
        // If the permission is already granted, routing starts at once. Otherwise the result
        // arrives through onRequestPermissionsResult, which AndPermission turns into a call to one
        // of the two annotated methods below.
        if (AndPermission.hasPermission(activity, Manifest.permission.READ_PHONE_STATE)) {
            initGetInfo();
        } else {
            AndPermission.with(activity)
                    .requestCode(P_READ_PHONE_STATE)
                    .permission(Manifest.permission.READ_PHONE_STATE)
                    .send();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 权限结果交给AndPermission处理。
        AndPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * The annotation value must match the request code sent in getPermission_READ_PHONE_STATE for
     * AndPermission to call this method.
     */
    @PermissionYes(P_READ_PHONE_STATE)
    private void onReadPhoneStateGranted(List<String> grantedPermissions) {
        // Successfully.
        initGetInfo();
    }

    /**
     * Called by AndPermission on denial. A denial still leads to routing; when the settings dialog
     * below is shown, routing follows its cancel button or the return from the settings screen.
     */
    @PermissionNo(P_READ_PHONE_STATE)
    private void onReadPhoneStateDenied(List<String> deniedPermissions) {
        // Failure.
        // 是否有不再提示并拒绝的权限。
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions) & SJExApi.accord(context, Manifest.permission.READ_PHONE_STATE, true)) {
            // The stored flag defaults to true, and the settings dialog appears only while it is
            // still true. It is cleared before the dialog is shown, so a later "always denied"
            // result routes straight on.
            SJExApi.putSP(context, Manifest.permission.READ_PHONE_STATE, false);
            // 用默认的提示语。
            AndPermission.defaultSettingDialog(this, P_READ_PHONE_STATE)
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling the settings dialog routes on without the permission.
                            initGetInfo();
                        }
                    })
                    .show();
        } else {
            initGetInfo();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the settings screen that the dialog above opened.
        if (requestCode == P_READ_PHONE_STATE) {
            initGetInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports resume here and pause below, both under this screen's tag.
        SJExApi.uStatisticsOnlyActivityResume(context, tag);
    }

    @Override
    public void onPause() {
        super.onPause();
        SJExApi.uStatisticsOnlyActivityPause(context, tag);
    }
}
