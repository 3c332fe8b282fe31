/*
 * Lets a user write a piece of experience text tied to a news item and submit it to the server.
 * onCreate binds the views, sets up the toolbar with an up arrow, takes the news id from the
 * serializable "native" extra and wires the send button. Blank text only shows a toast. Otherwise
 * a progress dialog is shown and the button is disabled until the asynchronous call returns. A 201
 * reply shows a toast and closes the screen after 2.5 seconds, while any other reply is passed to
 * SJExApi.info. Pressing up while text is present asks for confirmation before finishing.
 */
package com.sj33333.partybuild.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.orhanobut.logger.Logger;
import com.sj33333.partybuild.R;
import com.sj33333.partybuild.Session;
import com.sj33333.partybuild.api.SJExApi;
import com.sj33333.partybuild.bean.NativeToWeb;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExperienceActivity extends AppCompatActivity
{

    /**
     * Both fields refer to this instance, so the anonymous listeners below can use them without a
     * qualified this.
     */
    private Context context = this;
    private Activity activity = this;
    /**
     * Created lazily by onLoading and then reused for every later request.
     */
    private ProgressDialog dialog;
    private static final String tag = "ExperienceActivity";

    /**
     * Stays null when the intent lacks the "native" extra, and is then passed as null to the
     * experience call.
     */
    private String news_id;

    @InjectView(R.id.toolbar_voice)
    Toolbar toolbar;
    @InjectView(R.id.edit_Experience)
    EditText editExperience;
    @InjectView(R.id.btn_send2)
    TextView btnSend;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience);
        // Must follow setContentView because the injector looks the views up in the inflated
        // layout, and the toolbar is used right after.
        ButterKnife.inject(this);

        toolbar.setTitle("发布心得");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        Logger.init(tag);

        Intent intent = getIntent();
        // The cast assumes the extra is a NativeToWeb; any other Serializable throws a
        // ClassCastException.
        if (intent.getSerializableExtra("native") != null)
        {
            NativeToWeb bean = (NativeToWeb) intent.getSerializableExtra("native");
            news_id = bean.id;
        }

        btnSend.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Because of the trim, input that is only whitespace, such as "   ", counts as
                // empty and is rejected.
                String content = editExperience.getText().toString().trim();
                if (TextUtils.isEmpty(content))
                {
                    SJExApi.toast(context, "请填写内容");
                } else
                {
                    onLoading(activity);
                    // Disabled so that a second tap cannot start a duplicate request while one is
                    // in flight; both callbacks enable it again.
                    btnSend.setClickable(false);
                    Session.sjRetrofit.experience(content, news_id, SJExApi.getHeaderMap()).enqueue(new Callback<String>()
                    {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response)
                        {
                            unLoading();
                            btnSend.setClickable(true);
                            // Only 201 counts as success, so a 200 reply takes the else branch
                            // like any error code.
                            if (response.code() == 201)
                            {
                                SJExApi.toast(context, "发送成功，请等待审核");
                                // The delay keeps the toast visible for 2500 ms before the
                                // activity closes, and the button is already clickable again
                                // during that wait.
                                new Handler().postDelayed(new Runnable()
                                {
                                    public void run()
                                    {
                                        finish();
                                    }
                                }, 2500L);
                            } else
                            {
                                SJExApi.info(context, response);
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t)
                        {
                            unLoading();
                            btnSend.setClickable(true);
                            Logger.e(t, "发送心得失败");
                            if ("1".equals("1"))
                            {
                                SJExApi.toast(context, "发送心得失败，有Exception");
                            }else
                            {
                                SJExApi.toast(context, "发送错误");
                            }
                        }
                    });
                }

            }
        });

        // Both calls run on every creation, and the cast requires the application class to be
        // Session.
        SJExApi.uPush(context);
        ((Session) getApplication()).addActivity(activity);
    }

    /**
     * The parameter shadows the context field and is only used when the dialog is first built;
     * later calls just show the existing spinner again.
     */
    public void onLoading(Activity context)
    {
        if (dialog == null)
        {
            dialog = new ProgressDialog(context);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setIndeterminate(true);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        dialog.show();
    }

    /**
     * Does nothing if onLoading never created a dialog.
     */
    public void unLoading()
    {
        if (dialog != null)
        {
            dialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Only non-blank text triggers the discard prompt; blank text finishes the
                // activity at once and consumes the event.
                if (!TextUtils.isEmpty(editExperience.getText().toString().trim()))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("温馨提示");
                    builder.setMessage("您是否放弃当前编辑");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    // After the dialog is shown, the case breaks, so the item still reaches the
                    // superclass handler while the user decides.
                    builder.create().show();
                }else
                {
                    finish();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Resume and pause report this screen under its tag to SJExApi's statistics calls.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        SJExApi.uStatisticsOnlyActivityResume(context, tag);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        SJExApi.uStatisticsOnlyActivityPause(context, tag);
    }
}
