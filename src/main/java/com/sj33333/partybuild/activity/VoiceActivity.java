/*
 * One send button drives this screen. It needs non-empty trimmed text; it then shows a spinner,
 * locks itself and posts the text through voice with the shared headers. Both callbacks close the
 * spinner and unlock the button first. Only a 201 counts as sent: it shows a toast and closes the
 * screen 2.5 seconds later, while any other status only shows the server's info header.
 */
package com.sj33333.partybuild.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.sj33333.partybuild.R;
import com.sj33333.partybuild.Session;
import com.sj33333.partybuild.api.SJExApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 我要发声：写一段文字并发送。Opened from Mine2Fragment for users holding "usercenter_voice"; takes
 * no extras. Built like ExperienceActivity, whose toolbar id it shares.
 */
public class VoiceActivity extends AppCompatActivity {

    /**
     * Aliases of this, for use inside the listeners and callbacks.
     */
    private Context context = this;
    private Activity activity = this;
    /**
     * Made on the first send and reused for later ones.
     */
    private ProgressDialog dialog;
    /**
     * Page name for the statistics calls in onResume and onPause.
     */
    private static final String tag = "VoiceActivity";

    Toolbar toolbar;
    EditText editVoice;
    TextView btnSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice);
        toolbar = (Toolbar) findViewById(R.id.toolbar_voice);
        editVoice = (EditText) findViewById(R.id.edit_voice);
        btnSend = (TextView) findViewById(R.id.btn_send);

        toolbar.setTitle("我要发声");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        Logger.init(tag);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = editVoice.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    SJExApi.toast(context, "请填写内容");
                    return;
                }
                onLoading(activity);
                // Locked until a callback runs, so a second tap cannot send the same text twice
                // while the request is in flight.
                btnSend.setClickable(false);
                Session.sjRetrofit.voice(content, SJExApi.getHeaderMap()).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        unLoading();
                        btnSend.setClickable(true);
                        // A 200 is not treated as sent; it falls to the info branch like an error.
                        if (response.code() == 201) {
                            SJExApi.toast(context, "发送成功，请等待审核");
                            // Created in a callback that Session's executor runs on the main
                            // thread, so this Handler is tied to the main Looper; the delay keeps
                            // the toast on screen before the page closes.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    finish();
                                }
                            }, 2500L);
                        } else {
                            // Rejections rely on the server's info header; when there is none, the
                            // user sees nothing.
                            SJExApi.info(context, response);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        unLoading();
                        btnSend.setClickable(true);
                        Logger.e(t, "发送失败");
                        if ("1".equals("1")) {
                            SJExApi.toast(context, "发送失败，有Exception");
                        } else {
                            SJExApi.toast(context, "发送错误");
                        }
                    }
                });
            }
        });

        // Registers for push on each creation of this screen; the device token is stored under
        // "U_PUSH".
        SJExApi.uPush(context);
        ((Session) getApplication()).addActivity(activity);
    }

    /**
     * The parameter hides the context field; a touch outside the spinner cannot close it.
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
        if (item.getItemId() == android.R.id.home) {
            // Asks before dropping typed text, as ExperienceActivity does.
            if (!TextUtils.isEmpty(editVoice.getText().toString().trim())) {
                // The framework AlertDialog here, unlike the support one that SJExApi uses.
                new AlertDialog.Builder(context)
                        .setTitle("温馨提示")
                        .setMessage("您是否放弃当前编辑")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This dialog is the confirm box passed in, and it hides the
                                // ProgressDialog field of the same name.
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
            } else {
                finish();
            }
            // Returns true on both paths, so the up arrow never reaches the default handling.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts statistics for this page; the call in onPause ends it under the same tag.
     */
    @Override
    public void onResume() {
        super.onResume();
        SJExApi.uStatisticsOnlyActivityResume(context, tag);
    }

    @Override
    public void onPause() {
        super.onPause();
        SJExApi.uStatisticsOnlyActivityPause(context, tag);
    }
}
