/*
 * Drives a two-stage change of the bound phone number. First the user enters the old number and an
 * SMS code and taps next step; a 200 reply sets canNext, swaps the next-step button for the
 * confirm button, shows the user's ID number and clears both inputs. Then the new number and a
 * fresh code go to the confirm call, and a 200 reply closes the screen two seconds later. The
 * get-code button shares one Handler-driven countdown between both stages, and canNext picks which
 * counter and Runnable the countdown uses.
 */
package com.sj33333.partybuild.activity;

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
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.chaychan.viewlib.PowerfulEditText;
import com.orhanobut.logger.Logger;
import com.sj33333.partybuild.R;
import com.sj33333.partybuild.Session;
import com.sj33333.partybuild.api.SJExApi;

import retrofit2.Call;
import retrofit2.Response;

public class PhoneBindingActivity extends AppCompatActivity {

    private static final String tag = "PhoneBindingActivity";
    @InjectView(R.id.toolbar_phone_binding)
    Toolbar toolbar;
    @InjectView(R.id.text_identification2)
    TextView editIdentification;
    @InjectView(R.id.layout_id)
    LinearLayout layoutId;
    @InjectView(R.id.edit_phone2)
    PowerfulEditText editPhone;
    @InjectView(R.id.edit_verification2)
    PowerfulEditText editVerification;
    @InjectView(R.id.button_get_verification2)
    TextView buttonGetVerification;
    @InjectView(R.id.button_next_step)
    TextView buttonNextStep;
    @InjectView(R.id.button_confirm)
    TextView buttonConfirm;

    /**
     * Both refer to this activity, so the anonymous listeners and callbacks can pass it without
     * qualifying this.
     */
    private Context context = this;
    private Activity activity = this;

    /**
     * Message codes for the countdown handler; they must stay distinct for the switch to tell them
     * apart.
     */
    private static final int MSG_TICK = 60;
    private static final int MSG_COUNT_OVER = 6;
    private static final int MSG_CONFIRM_OVER = 666;

    private ProgressDialog dialog;

    /**
     * curSecond counts down for the old-number stage and curSecond2 for the new-number stage; each
     * restarts at 60 when its countdown ends.
     */
    private int curSecond = 60;   //当前秒数
    private int curSecond2 = 60;   //当前秒数

    /**
     * False until the old number's code passes the next-step call, and nothing sets it back, so
     * after that every tick, SMS request and countdown uses the second stage.
     */
    private boolean canNext;

    /**
     * Created on the main thread without a Looper argument, so it runs its messages and posted
     * Runnables on that thread, where the views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TICK:
                    // Shows the current value before the next decrement, then schedules the
                    // stage's Runnable one second later; that Runnable decrements and sends
                    // MSG_TICK again, closing the loop. From 60 the button reads 60 S, 59 S, ... 0
                    // S, and on the following run the counter is 0, so it resets and sends the
                    // over message, about 61 seconds after the tap.
                    buttonGetVerification.setText(String.valueOf(canNext ? curSecond2 : curSecond) + " S");
                    postDelayed(canNext ? confirm60s : count60s, 1000);
                    break;
                case MSG_COUNT_OVER:
                    // Removing a pending count60s matters when this message comes from the
                    // next-step success path in the middle of a countdown; at a normal end nothing
                    // is pending.
                    removeCallbacks(count60s);
                    buttonGetVerification.setText("获取验证码");
                    buttonGetVerification.setClickable(true);
                    break;
                case MSG_CONFIRM_OVER:
                    removeCallbacks(confirm60s);
                    buttonGetVerification.setText("获取验证码");
                    buttonGetVerification.setClickable(true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 倒数关闭
     */
    Runnable count60s = new Runnable() {
        @Override
        public void run() {
            // Counts down only while above zero; at zero it puts the counter back to 60 before
            // reporting the end, so the next tap starts from 60 again.
            if (curSecond > 0) {
                curSecond--;
                handler.sendEmptyMessage(MSG_TICK);
            } else {
                curSecond = 60;
                handler.sendEmptyMessage(MSG_COUNT_OVER);
            }

        }
    };

    Runnable confirm60s = new Runnable() {
        @Override
        public void run() {
            // Same loop as count60s, on the second stage's counter.
            if (curSecond2 > 0) {
                curSecond2--;
                handler.sendEmptyMessage(MSG_TICK);
            } else {
                curSecond2 = 60;
                handler.sendEmptyMessage(MSG_CONFIRM_OVER);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_binding);
        // Must run before initView, because the listeners are set on the injected fields, which
        // are null until then.
        ButterKnife.inject(this);

        toolbar.setTitle("手机换绑");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Shows the up arrow whose home item onOptionsItemSelected handles.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        initView();
        SJExApi.uPush(context);
        ((Session) getApplication()).addActivity(activity);
    }

    private void initView() {
        handleVerificationCode();
        handleNextStep();
        handleConfirm();
    }

    private void handleConfirm() {
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both inputs are trimmed, so whitespace-only input counts as empty and is
                // rejected before any request.
                String number = editPhone.getText().toString().trim();
                String vercode = editVerification.getText().toString().trim();

                if (TextUtils.isEmpty(number) || TextUtils.isEmpty(vercode)) {
                    SJExApi.toast(context, "手机号码或验证码不能为空！");
                    return;
                }
                onLoading(activity);
                // Disabling both buttons keeps a second tap from sending another request while
                // this one is in flight; the callbacks re-enable only confirm.
                buttonConfirm.setClickable(false);
                buttonNextStep.setClickable(false);
                Session.sjRetrofit
                        .handleConfirm(vercode, number, SJExApi.getHeaderMap())
                        .enqueue(new retrofit2.Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                unLoading();
                                buttonConfirm.setClickable(true);
                                SJExApi.info(context, response);
                                // Any status other than 200 leaves the screen open for another
                                // try. On 200 the delayed finish goes through the handler, so
                                // onDestroy clearing the handler drops it if the activity is gone
                                // first.
                                if (response.code() == 200) {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    }, 2000);
                                }
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                unLoading();
                                buttonConfirm.setClickable(true);
                                Logger.e(t, "换绑新号码失败");
                                if ("1".equals("1")) {
                                    SJExApi.toast(context, "换绑新号码错误，有Exception");
                                } else {
                                    SJExApi.toast(context, "换绑新号码错误");
                                }
                            }
                        });
            }
        });

    }

    private void handleNextStep() {
        buttonNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String number = editPhone.getText().toString().trim();
                String vercode = editVerification.getText().toString().trim();

                if (TextUtils.isEmpty(number) || TextUtils.isEmpty(vercode)) {
                    SJExApi.toast(context, "手机号码或验证码不能为空！");
                    return;
                }
                // The spinner and the disabled button cover the time the request is in flight. The
                // button is re-enabled only on a non-200 reply or a failure, since on 200 it is
                // hidden.
                onLoading(activity);
                buttonNextStep.setClickable(false);
                KeyboardUtils.hideSoftInput(activity);
                Session.sjRetrofit
                        .handleNextStep(vercode, number, SJExApi.getHeaderMap())
                        .enqueue(new retrofit2.Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                unLoading();
                                SJExApi.info(context, response);
                                if (response.code() == 200) {
                                    // Switches the screen to the second stage. The inputs are
                                    // cleared for the new number, and the first countdown is reset
                                    // and ended at once, so the get-code button can be used right
                                    // away for the new number.
                                    canNext = true;
                                    buttonNextStep.setVisibility(View.GONE);
                                    buttonConfirm.setVisibility(View.VISIBLE);
                                    // Fills the revealed ID row from the Session's current user.
                                    editIdentification.setText(Session.getCurrentUser().getIdnumber());
                                    layoutId.setVisibility(View.VISIBLE);
                                    editPhone.setText(null);
                                    editPhone.setHint("请输入重新绑定的手机号码");
                                    editVerification.setText(null);
                                    editVerification.setHint("请输入手机验证码");
                                    curSecond = 60;
                                    handler.sendEmptyMessage(MSG_COUNT_OVER);
                                } else {
                                    buttonNextStep.setClickable(true);
                                }
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                unLoading();
                                buttonNextStep.setClickable(true);
                                Logger.e(t, "换绑旧号码失败");
                                if ("1".equals("1")) {
                                    SJExApi.toast(context, "换绑旧号码失败，有Exception");
                                }else {
                                    SJExApi.toast(context, "换绑旧号码失败");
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

                String number = editPhone.getText().toString().trim();
                // The only checks are non-empty and a leading 1; any other length or character
                // passes.
                if (TextUtils.isEmpty(number)) {
                    SJExApi.toast(context, "请先输入号码");
                } else if (!number.startsWith("1")) {
                    SJExApi.toast(context, "号码有误，请重新确认");
                } else {
                    // The countdown starts as soon as the request is sent, not when it succeeds,
                    // and a failed request does not stop it, so the button stays disabled until
                    // the countdown ends either way.
                    buttonGetVerification.setClickable(false);
                    handler.sendEmptyMessage(MSG_TICK);
                    Session.sjRetrofit
                            .sms(number, canNext ? "3" : "2",SJExApi.getHeaderMap())
                            .enqueue(new retrofit2.Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    SJExApi.info(context, response);
                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable t) {
                                    Logger.e(t, "获取验证码失败，有Exception");
                                    if ("1".equals("1")) {
                                        SJExApi.toast(context, "获取验证码失败，有Exception");
                                    }else {
                                        SJExApi.toast(context,"获取验证码失败");
                                    }
                                }
                            });
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate closes the screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the spinner dialog once and reuses it; the argument matters only on the first call,
     * because later calls show the existing dialog.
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
     * Does nothing when onLoading has never run.
     */
    public void unLoading() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen to SJExApi's statistics under tag; onPause reports the matching
        // pause.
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
        // A null token removes every pending message and Runnable on the handler, which stops the
        // countdown loop and any delayed finish from running after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
