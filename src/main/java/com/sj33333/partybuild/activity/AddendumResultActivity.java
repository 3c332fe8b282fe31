/*
 * Runs a branch-filing screen that either edits and submits a phone, name, id and branch, or shows
 * the server's verdict on an earlier submission. onCreate binds views, registers with EventBus and
 * calls initView, which picks the path from the saved Addendum_hasSubmit value. With that value
 * set, it fetches the saved submission; otherwise editInfo fills the form from saved values. The
 * handlers share state through saved keys (hasSubmit, submit id and token, and the form values)
 * and through villageName and villageNumber, which only the EventBus handler sets. success,
 * failure and waiting each repaint the info panel and rebind the single result button to a new
 * action.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.blankj.utilcode.util.EncodeUtils;
import com.chaychan.viewlib.PowerfulEditText;
import com.orhanobut.logger.Logger;
import com.sj33333.partybuild.R;
import com.sj33333.partybuild.Session;
import com.sj33333.partybuild.api.PostData;
import com.sj33333.partybuild.api.SJExApi;
import com.sj33333.partybuild.bean.AddendumBean;

import java.util.Map;

import me.grantland.widget.AutofitTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddendumResultActivity extends AppCompatActivity {

    /**
     * Set as the Logger tag in onCreate.
     */
    private static final String tag = "AddendumResultActivity";
    /**
     * context and activity both refer to this instance, so the anonymous listeners can reach the
     * activity without a qualified this.
     */
    private Context context = this;
    private Activity activity = this;
    @InjectView(R.id.toolbar_addendum_result)
    Toolbar toolbar;
    @InjectView(R.id.text_addendum_phone)
    TextView textPhone;
    @InjectView(R.id.text_addendum_branch)
    TextView textBranch;
    @InjectView(R.id.text_addendum_name)
    TextView textName;
    @InjectView(R.id.text_addendum_id)
    AutofitTextView textId;
    @InjectView(R.id.ll_addendum_info)
    LinearLayout ll_Info;
    @InjectView(R.id.edit_addendum_phone)
    TextView editPhone;
    @InjectView(R.id.edit_addendum_branch)
    TextView editBranch;
    @InjectView(R.id.edit_addendum_name)
    PowerfulEditText editName;
    @InjectView(R.id.edit_addendum_id)
    PowerfulEditText editId;
    @InjectView(R.id.ll_addendum_editor)
    LinearLayout ll_Editor;
    @InjectView(R.id.button_addendum_result)
    ImageView buttonResult;

    /**
     * A single progress dialog, created on the first onLoading and then reused. Every network path
     * has to end in unLoading, or the spinner stays on screen.
     */
    private ProgressDialog dialog;
    /**
     * Set only by onEventMainThread. villageName is displayed and saved as Addendum_Branch, while
     * villageNumber is the branch value sent on submit. Until an area event arrives, villageNumber
     * is null, so submit refuses and shows the fill-in toast.
     */
    private String villageName;
    private String villageNumber;
    private AddendumBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addendum_result);
        // Views must be bound before initView touches them. The injector throws if a required id
        // is absent from the layout.
        ButterKnife.inject(this);
        Logger.init(tag);
        // onEventMainThread receives PostData events through this registration, and onDestroy
        // removes it.
        EventBus.getDefault().register(context);
        initView();
    }

    private void initView() {
        toolbar.setTitle("支部报备");
        setSupportActionBar(toolbar);
        SJExApi.uPush(context);
        // The default of false sends a first launch, or a launch with nothing saved, straight to
        // the editing form.
        boolean submit = SJExApi.accord(context, "Addendum_hasSubmit", false);
        if (submit) {
            onLoading(activity);
            // The fetch needs the token saved by a 201 submit put into the header map, plus the
            // saved submission id.
            Map<String, String> map = SJExApi.getHeaderMap();
            map.put("token", SJExApi.accord(context, "Addendum_submit_token"));

            String submitId = SJExApi.accord(context, "Addendum_submit_id");
            // The request is asynchronous, so the callbacks run later on the activity's views,
            // after onLoading has shown the spinner.
            Session.sjRetrofit.addendumGet(submitId, map).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    unLoading();
                    // Any server response, including an error or an empty body, switches to the
                    // result panel. Only a status of "1", "4", "0" or "2" fills it in. Any other
                    // status leaves the labels at their layout defaults.
                    ll_Editor.setVisibility(View.GONE);
                    ll_Info.setVisibility(View.VISIBLE);
                    SJExApi.info(context, response);
                    String resultJson = response.body();
                    if (!TextUtils.isEmpty(resultJson)) {
                        // Gson maps the body onto AddendumBean, and the status picks the renderer.
                        // For example, a body with status "2" goes to waiting, which paints the
                        // fields green and sets the waiting button.
                        AddendumBean resultBean = SJExApi.getGson().fromJson(resultJson, AddendumBean.class);
                        String status = resultBean.getStatus();
                        if (!TextUtils.isEmpty(status)) {
                            // As on the submit path, status "4" shares the completed state.
                            switch (status){
                                case "1":
                                    success(resultBean, status);
                                    break;
                                case "4":
                                    success(resultBean, status);
                                    break;
                                case "0":
                                    failure(resultBean);
                                    break;
                                case "2":
                                    waiting(resultBean);
                                    break;
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // On a network failure the spinner closes, but neither panel's visibility is
                    // changed here.
                    unLoading();
                    Logger.e(t, "提交报备信息失败");
                }
            });
        } else {
            editInfo();
        }
    }

    /**
     * Switches to the form, shows the up arrow and pre-fills each field only from a non-empty
     * saved value. initView, the waiting cancel confirmation and the failure button all call it,
     * so it can run over an existing form; a field with no saved value keeps its current text.
     */
    private void editInfo() {
        ll_Editor.setVisibility(View.VISIBLE);
        ll_Info.setVisibility(View.GONE);
        toggleToolbarBack(true);
        String phone = SJExApi.accord(context, "Addendum_Phone");
        String id = SJExApi.accord(context, "Addendum_Id");
        String branch = SJExApi.accord(context, "Addendum_Branch");
        String name = SJExApi.accord(context, "Addendum_Name");
        if (!TextUtils.isEmpty(phone)) {
            editPhone.setText(phone);
        }
        if (!TextUtils.isEmpty(id)) {
            editId.setText(id);
        }
        if (!TextUtils.isEmpty(branch)) {
            editBranch.setText(branch);
        }
        if (!TextUtils.isEmpty(name)) {
            editName.setText(name);
        }

        // The result button becomes the submit button; every renderer replaces this listener with
        // its own.
        buttonResult.setImageResource(R.drawable.img_addendum_submit);
        buttonResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // phone is the value read from storage when editInfo ran, not editPhone's current
                // text. branch is villageNumber from the last area event, not editBranch's text.
                // All four must be non-empty, with null counting as empty; otherwise the toast
                // shows and nothing is sent.
                String id = editId.getText().toString().trim();
                String branch = villageNumber;
                String name = editName.getText().toString().trim();
                if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(branch) && !TextUtils.isEmpty(name)) {
                    onLoading(activity);
                    // The form is saved before the request, so the values persist even if the
                    // request fails. The saved branch is villageName, while villageNumber is what
                    // goes to the server.
                    SJExApi.putSP(context, "Addendum_Id", id);
                    SJExApi.putSP(context, "Addendum_Branch", villageName);
                    SJExApi.putSP(context, "Addendum_Name", name);
                    Session.sjRetrofit.addendumPush(phone, name, id, branch, SJExApi.getHeaderMap()).enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            unLoading();
                            // Only 201 counts as accepted. It sets hasSubmit so the next launch
                            // takes the fetch path, and saves the returned token and id for that
                            // fetch and for a cancel. An empty token or id leaves the previously
                            // saved value in place.
                            if (response.code() == 201) {
                                SJExApi.info(context, response);
                                SJExApi.putSP(context, "Addendum_hasSubmit", true);
                                ll_Editor.setVisibility(View.GONE);
                                ll_Info.setVisibility(View.VISIBLE);
                                String resultJson = response.body();
                                if (!TextUtils.isEmpty(resultJson)) {
                                    AddendumBean resultBean = SJExApi.getGson().fromJson(resultJson, AddendumBean.class);
                                    String token = resultBean.getToken();
                                    if(!TextUtils.isEmpty(token)){
                                        SJExApi.putSP(context,"Addendum_submit_token",token);
                                    }
                                    String submitId = resultBean.getId();
                                    if(!TextUtils.isEmpty(submitId)){
                                        SJExApi.putSP(context,"Addendum_submit_id",submitId);
                                    }
                                    String status = resultBean.getStatus();
                                    if (!TextUtils.isEmpty(status)) {
                                        switch (status){
                                            case "1":
                                                success(resultBean, status);
                                                break;
                                            case "4":
                                                success(resultBean, status);
                                                break;
                                            case "0":
                                                failure(resultBean);
                                                break;
                                            case "2":
                                                waiting(resultBean);
                                                break;
                                        }
                                    }
                                }
                            }else if(response.code() == 500){
                                String info = response.headers().get("info");
                                if(!TextUtils.isEmpty(info)){
                                    new AlertDialog.Builder(context).setCancelable(false).setTitle("温馨提示").setMessage(EncodeUtils.urlDecode(info)).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    }).create().show();
                                }
                            }else {
                                SJExApi.info(context, response);
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            unLoading();
                            Logger.e(t, "提交报备信息失败");
                        }
                    });
                } else {
                    SJExApi.toast(context, "请填写所有信息");
                }
            }
        });
    }

    /**
     * Paints the pending verdict in green, overwriting each field only when its value is
     * non-empty, and turns the button into an offer to abandon the submission.
     */
    private void waiting(AddendumBean bean) {
        if(bean != null){
            String name = bean.getName();
            String mobile = bean.getMobile();
            String id = bean.getIdnumber();
            String branch = bean.getArea_name();
            textPhone.setTextColor(getResources().getColor(R.color.addendum_green));
            textBranch.setTextColor(getResources().getColor(R.color.addendum_green));
            textId.setTextColor(getResources().getColor(R.color.addendum_green));
            textName.setTextColor(getResources().getColor(R.color.addendum_green));
            if(!TextUtils.isEmpty(name)){
                textName.setText(name);
            }
            if(!TextUtils.isEmpty(mobile)){
                textPhone.setText(mobile);
            }
            if(!TextUtils.isEmpty(id)){
                textId.setText(id);
            }
            if(!TextUtils.isEmpty(branch)){
                textBranch.setText(branch);
            }
            buttonResult.setImageResource(R.drawable.img_addendum_waiting);
            buttonResult.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(context).setTitle("温馨提示").setMessage("是否放弃本次报备？").setCancelable(false).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // editInfo shows the form at once, and the three keys are cleared
                            // before the request, so a relaunch opens the form even if the cancel
                            // call fails. The cancel uses the bean's own token and id, not the
                            // saved ones. If either is empty, no request is sent and the spinner
                            // closes immediately.
                            onLoading(activity);
                            editInfo();
                            SJExApi.deleteSP(context, "Addendum_hasSubmit");
                            SJExApi.deleteSP(context, "Addendum_submit_token");
                            SJExApi.deleteSP(context, "Addendum_submit_id");

                            String token = bean.getToken();
                            String submitId  = bean.getId();
                            if(!TextUtils.isEmpty(token) && !TextUtils.isEmpty(submitId)){
                                Map<String,String> map = SJExApi.getHeaderMap();
                                map.remove("token");
                                map.put("token",token);
                                Session.sjRetrofit.addendumCancel(submitId,map).enqueue(new Callback<String>() {
                                    @Override
                                    public void onResponse(Call<String> call, Response<String> response) {
                                        unLoading();
                                        SJExApi.info(context,response);
                                    }

                                    @Override
                                    public void onFailure(Call<String> call, Throwable t) {
                                        unLoading();
                                        Logger.e(t, "取消报备失败");
                                    }
                                });
                            } else {
                                unLoading();
                            }
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).create().show();
                }
            });
        }
    }

    /**
     * Paints the completed verdict in blue. status picks the button image: "1" gives the success
     * image and "4" the other one. Both callers pass only these two values.
     */
    private void success(AddendumBean addendumBean, final String status) {
        if(addendumBean != null){
            String name = addendumBean.getName();
            String mobile = addendumBean.getMobile();
            String id = addendumBean.getIdnumber();
            String branch = addendumBean.getArea_name();
            textPhone.setTextColor(getResources().getColor(R.color.addendum_blue));
            textBranch.setTextColor(getResources().getColor(R.color.addendum_blue));
            textId.setTextColor(getResources().getColor(R.color.addendum_blue));
            textName.setTextColor(getResources().getColor(R.color.addendum_blue));
            if(!TextUtils.isEmpty(name)){
                textName.setText(name);
            }
            if(!TextUtils.isEmpty(mobile)){
                textPhone.setText(mobile);
            }
            if(!TextUtils.isEmpty(id)){
                textId.setText(id);
            }
            if(!TextUtils.isEmpty(branch)){
                textBranch.setText(branch);
            }
            if(status.equals("1")){
                buttonResult.setImageResource(R.drawable.img_addendum_success);
            }else if(status.equals("4")){
                buttonResult.setImageResource(R.drawable.img_addendum_no);
            }
            // The button deletes every addendum key, including the saved form values and
            // hasSubmit, so the next visit starts blank. With a non-empty bean token, it saves
            // that token as curToken and opens MainActivity; otherwise it opens LoginActivity.
            // finish removes this screen in both cases.
            buttonResult.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SJExApi.deleteSP(context, "Addendum_submit_id");
                    SJExApi.deleteSP(context, "Addendum_submit_token");
                    SJExApi.deleteSP(context, "Addendum_Name");
                    SJExApi.deleteSP(context, "Addendum_Id");
                    SJExApi.deleteSP(context, "Addendum_Branch");
                    SJExApi.deleteSP(context, "addendum_json");
                    SJExApi.deleteSP(context, "Addendum_Phone");
                    SJExApi.deleteSP(context, "Addendum_hasSubmit");
                    SJExApi.deleteSP(context, "Addendum_Veri");
                    String token = addendumBean.getToken();
                    if(!TextUtils.isEmpty(token)){
                        SJExApi.putSP(context, "curToken", token);
                        startActivity(new Intent(activity, MainActivity.class));
                    }else {
                        startActivity(new Intent(context, LoginActivity.class));
                    }
                    finish();
                }
            });
        }
    }


    /**
     * Paints the rejected verdict in red. The button clears only hasSubmit and the submit token
     * and id, keeping the saved form values, so editInfo refills them for a new attempt.
     */
    private void failure(AddendumBean addendumBean) {
        if(addendumBean != null){
            String name = addendumBean.getName();
            String mobile = addendumBean.getMobile();
            String id = addendumBean.getIdnumber();
            String branch = addendumBean.getArea_name();
            textPhone.setTextColor(getResources().getColor(R.color.addendum_red));
            textBranch.setTextColor(getResources().getColor(R.color.addendum_red));
            textId.setTextColor(getResources().getColor(R.color.addendum_red));
            textName.setTextColor(getResources().getColor(R.color.addendum_red));
            if(!TextUtils.isEmpty(name)){
                textName.setText(name);
            }
            if(!TextUtils.isEmpty(mobile)){
                textPhone.setText(mobile);
            }
            if(!TextUtils.isEmpty(id)){
                textId.setText(id);
            }
            if(!TextUtils.isEmpty(branch)){
                textBranch.setText(branch);
            }
            buttonResult.setImageResource(R.drawable.img_addendum_failure);
            buttonResult.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SJExApi.deleteSP(context,"Addendum_hasSubmit");
                    SJExApi.deleteSP(context,"Addendum_submit_token");
                    SJExApi.deleteSP(context,"Addendum_submit_id");
                    editInfo();
                }
            });
        }
    }

    /**
     * Reports this screen to statistics on resume; onPause sends the matching pause under the same
     * name.
     */
    public void onResume() {
        super.onResume();
        SJExApi.uStatisticsOnlyActivityResume(context, "AddendumResultActivity");
    }

    public void onPause() {
        super.onPause();
        SJExApi.uStatisticsOnlyActivityPause(context, "AddendumResultActivity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(context);
    }


    /**
     * The parameter shadows the context field. The dialog is built with the first Activity passed
     * and reused on later calls, and it cannot be closed by touching outside it.
     */
    public void onLoading(Activity context) {
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setIndeterminate(true);
            dialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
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

    /**
     * Has no effect when no support action bar has been set.
     */
    private void toggleToolbarBack(boolean showBack) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showBack);
        }
    }

    /**
     * After confirmation, saves the non-empty id, branch text and name, opens LoginActivity and
     * finishes. The phone is not saved here. Choosing cancel only closes the dialog.
     */
    private void exit() {
        new AlertDialog.Builder(context).setTitle("温馨提示").setMessage("是否退出登录").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String id = editId.getText().toString().trim();
                // This stores the displayed branch text, as submit does.
                String branch = editBranch.getText().toString().trim();
                String name = editName.getText().toString().trim();
                if (!TextUtils.isEmpty(id)) {
                    SJExApi.putSP(context, "Addendum_Id", id);
                }
                if (!TextUtils.isEmpty(branch)) {
                    SJExApi.putSP(context, "Addendum_Branch", branch);
                }
                if (!TextUtils.isEmpty(name)) {
                    SJExApi.putSP(context, "Addendum_Name", name);
                }
                startActivity(new Intent(context, LoginActivity.class));
                finish();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).setCancelable(false).show();
    }

    @Override
    public void onBackPressed() {
        // With a submission saved, back leaves normally; otherwise it goes through exit's
        // confirmation, the same as the up arrow.
        boolean submit = SJExApi.accord(context, "Addendum_hasSubmit", false);
        if (submit) {
            super.onBackPressed();
        } else {
            exit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_addendum_result, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow that editInfo enables through toggleToolbarBack lands here.
            case android.R.id.home:
                exit();
                break;
            // Both this menu item and the branch field open SwitchAreaActivity, and the selection
            // comes back as a PostData event.
            case R.id.menu_choose_village:
                startActivity(new Intent(context, SwitchAreaActivity.class));
                break;
        }
        // Returns true for every item, including ids that no case matches.
        return true;
    }


    /**
     * Delivered on the main thread, so editBranch can be set directly. Only events whose map
     * contains isChange are used. curVillageName and current_id are read together, so an event
     * without current_id sets villageNumber to null and blocks submit.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PostData event) {
        if (event.getMap().containsKey("isChange")) {
            try {
                villageName = event.getMap().get("curVillageName");
                villageNumber = event.getMap().get("current_id");
                editBranch.setText(villageName);
            } catch (Exception e) {
                // Any exception here leaves the previous branch selection as it was.
                Logger.e(e, "后台返回的地区信息中，支部编码为空");
            }
        }
    }

    /**
     * The injector also wires the branch view's click to this method.
     */
    @OnClick(R.id.edit_addendum_branch)
    public void onViewClicked() {
        startActivity(new Intent(context, SwitchAreaActivity.class));
    }
}
