/*
 * Two listeners, installed in onCreate, run this screen. The code button checks that the trimmed
 * phone is non-empty and starts with "1". It then locks itself, starts a one-second countdown
 * driven by handler and count60s, and asks the server to send an SMS. The submit button needs an
 * 11-character phone and a non-empty code, shows a spinner and sends both to addendumCheck. Only a
 * 200 or 201 body whose VerificationCode reports vercode moves on.
 */
package com.sj33333.partybuild.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.chaychan.viewlib.PowerfulEditText;
import com.orhanobut.logger.Logger;
import com.sj33333.partybuild.R;
import com.sj33333.partybuild.Session;
import com.sj33333.partybuild.api.SJExApi;
import com.sj33333.partybuild.bean.VerificationCode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 补充登记：先用短信验证码验证手机号，通过后进入 AddendumResultActivity 填写报备信息。
 * The verified phone is kept under "Addendum_Phone" and the flag "Addendum_Veri" (boolean, read by
 * StartActivity), so the next start goes straight to AddendumResultActivity.
 */
public class AddendumActivity extends AppCompatActivity {

    /**
     * Also the page name given to statistics in onResume and onPause, so the two calls pair up.
     */
    private static final String tag = "AddendumActivity";
    /**
     * Aliases of this, for use inside the anonymous listeners and callbacks, where this means the
     * inner object.
     */
    private Context context = this;
    private Activity activity = this;
    private Toolbar toolbar;
    private PowerfulEditText editPhone;
    private PowerfulEditText editVerification;
    private TextView buttonGetVerification;
    private TextView buttonSubmit;
    /**
     * Created on the first onLoading and reused; unLoading only dismisses it.
     */
    private ProgressDialog dialog;

    /**
     * Countdown on the code button, as in LoginActivity.
     */
    private static final int M60 = 60, OVER = 6;
    /**
     * Seconds left on the button; count60s lowers it and resets it to 60 when it runs out.
     */
    private int curSecond = 60;
    /**
     * Built with no Looper, so it runs on the thread that creates the activity, the main thread,
     * and may touch the button directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case M60:
                    buttonGetVerification.setText(String.valueOf(curSecond) + " S");
                    // count60s is posted on this handler itself, so the removeCallbacksAndMessages
                    // in onDestroy also cancels the pending tick.
                    postDelayed(count60s, 1000);
                    break;
                case OVER:
                    buttonGetVerification.setText("获取验证码");
                    buttonGetVerification.setClickable(true);
                    break;
            }
        }
    };

    Runnable count60s = new Runnable() {
        @Override
        public void run() {
            // Traced from a click: M60 shows "60 S", each second lowers the count, "0 S" is shown,
            // and the tick after that finds 0 and ends, so the button stays locked for about 61
            // seconds.
            if (curSecond > 0) {
                curSecond--;
                handler.sendEmptyMessage(M60);
            } else {
                // Reset before OVER, so the next click counts from 60 again.
                curSecond = 60;
                handler.sendEmptyMessage(OVER);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addendum);
        toolbar = (Toolbar) findViewById(R.id.toolbar_addendum);
        editPhone = (PowerfulEditText) findViewById(R.id.edit_addendum_check_phone);
        editVerification = (PowerfulEditText) findViewById(R.id.edit_addendum_check_verification);
        buttonGetVerification = (TextView) findViewById(R.id.button_addendum_get_verification);
        buttonSubmit = (TextView) findViewById(R.id.button_addendum_check);
        Logger.init(tag);

        toolbar.setTitle("补充登记");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        handleVerificationCode();
        handleSubmit();
        // Registers for push each time this screen is created; the device token ends up under
        // "U_PUSH".
        SJExApi.uPush(context);
    }

    private void handleVerificationCode() {
        buttonGetVerification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = editPhone.getText().toString().trim();
                if (TextUtils.isEmpty(number)) {
                    SJExApi.toast(context, "请先输入号码");
                    return;
                }
                // Only the first digit is checked here; the exact length of 11 is enforced on
                // submit.
                if (!number.startsWith("1")) {
                    SJExApi.toast(context, "号码有误，请重新确认");
                    return;
                }
                // The button locks and counts before the request goes out, and the countdown runs
                // to its end whatever the server answers.
                buttonGetVerification.setClickable(false);
                handler.sendEmptyMessage(M60);
                // Rebuilds the shared headers from the device and the stored token; getHeaderMap
                // then hands this call a copy.
                SJExApi.setCustomHeaderMap();
                Session.sjRetrofit.sms(number, "1", SJExApi.getHeaderMap()).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // Only the server's info header is shown; the status code is not checked.
                        SJExApi.info(context, response);
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // Closes a spinner left from a submit; when none was ever created, it does
                        // nothing.
                        unLoading();
                        Logger.e(t, "获取验证码失败");
                        // hasNet separates an offline device, which gets its own message, from
                        // other failures.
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

    private void handleSubmit() {
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = editPhone.getText().toString().trim();
                final String veri = editVerification.getText().toString().trim();
                // A length test, not a digit test: for example, ten characters fail, while any
                // eleven characters pass.
                if (TextUtils.isEmpty(phone) || phone.length() != 11) {
                    SJExApi.toast(context, "手机号码输入有误，请重新输入");
                    return;
                }
                if (TextUtils.isEmpty(veri)) {
                    SJExApi.toast(context, "验证码为空，请输入");
                    return;
                }
                // Both callbacks dismiss the spinner first, whatever the outcome.
                onLoading(activity);
                Session.sjRetrofit.addendumCheck(phone, veri, SJExApi.getHeaderMap()).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        unLoading();
                        // The info header is shown before the status check, so it also appears on
                        // rejected requests.
                        SJExApi.info(context, response);
                        // Any other status ends here with nothing more than the info toast.
                        if (response.code() == 200 || response.code() == 201) {
                            try {
                                VerificationCode code = SJExApi.getGson().fromJson(response.body(), VerificationCode.class);
                                if (code.isVercode()) {
                                    // Both preferences are saved before the next screen starts;
                                    // finishing this one keeps Back on the result screen from
                                    // returning here.
                                    SJExApi.putSP(context, "Addendum_Phone", phone);
                                    SJExApi.putSP(context, "Addendum_Veri", true);
                                    startActivity(new Intent(activity, AddendumResultActivity.class));
                                    finish();
                                } else {
                                    SJExApi.toast(context, "验证码错误，请重新输入");
                                }
                            } catch (Exception e) {
                                // An empty or malformed body (null bean) ends here.
                                Logger.e(e, "验证码校验返回json转换失败");
                                if ("1".equals("1")) {
                                    SJExApi.toast(context, "验证错误，有Exception");
                                } else {
                                    SJExApi.toast(context, "验证错误");
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        unLoading();
                        Logger.e(t, "验证码校验失败");
                        if (SJExApi.hasNet()) {
                            if ("1".equals("1")) {
                                SJExApi.toast(context, "验证失败，有Exception");
                            } else {
                                SJExApi.toast(context, "验证失败");
                            }
                        } else {
                            SJExApi.toast(context, "网络已断开，请检查网络状态");
                        }
                    }
                });
            }
        });
    }

    /**
     * The parameter hides the context field; the spinner is shown in the Activity passed in.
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
        // The toolbar's up arrow, enabled in onCreate, closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the pause call under the same tag, so statistics see this page's start and
        // end.
        SJExApi.uStatisticsOnlyActivityResume(context, tag);
    }

    @Override
    public void onPause() {
        super.onPause();
        SJExApi.uStatisticsOnlyActivityPause(context, tag);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown, which would otherwise keep ticking after the screen is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
