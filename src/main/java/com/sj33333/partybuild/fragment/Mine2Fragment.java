/*
 * Shows the signed-in user's profile panel (name or mobile, data-completeness rate, avatar and
 * certification badge) and a set of entry buttons that open web pages or activities. The layout is
 * inflated once in onCreate and bound by ButterKnife, and disPlayUserInfo fills it from
 * Session.getCurrentUser(). On every onResume the user is fetched again with the stored token,
 * saved to Session and shared preferences, and the panel redraws. An EventBus event whose map
 * holds "user" = "1" also triggers a redraw, which is why registration in onCreateView is paired
 * with unregistration in onDestroyView. Several buttons require a permission key in the user's
 * action list and show a toast otherwise.
 */
package com.sj33333.partybuild.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.orhanobut.logger.Logger;
import com.sj33333.partybuild.R;
import com.sj33333.partybuild.Session;
import com.sj33333.partybuild.activity.BindActivity;
import com.sj33333.partybuild.activity.ContactsActivity;
import com.sj33333.partybuild.activity.Login2Activity;
import com.sj33333.partybuild.activity.PhoneBindingActivity;
import com.sj33333.partybuild.activity.VoiceActivity;
import com.sj33333.partybuild.activity.WebActivity;
import com.sj33333.partybuild.api.PostData;
import com.sj33333.partybuild.api.SJExApi;
import com.sj33333.partybuild.bean.MsgCount;
import com.sj33333.partybuild.bean.NativeToWeb;
import com.sj33333.partybuild.bean.User;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Mine2Fragment extends Fragment {
    /**
     * Inflated once per fragment instance in onCreate and returned by onCreateView; all bound
     * fields point into this tree.
     */
    private View rootView;
    /**
     * Page name passed to both statistics calls in onResume and onPause so they match.
     */
    private static final String tag = "Mine2Fragment";
    /**
     * Created lazily by onLoading and reused afterwards, so repeated loading calls show the same
     * dialog.
     */
    private ProgressDialog dialog;

    /**
     * These fields are assigned by the generated injector and set to null by ButterKnife.reset in
     * onDestroyView, so they hold views only between those two points.
     */
    @InjectView(R.id.text_fragment_mine2_account)
    TextView account;
    @InjectView(R.id.text_fragment_mine2_certification_status)
    TextView certificationStatus;
    @InjectView(R.id.text_fragment_mine2_get_certification)
    TextView getCertification;
    @InjectView(R.id.text_fragment_mine2_rate)
    TextView rate;
    @InjectView(R.id.btn_important_notification)
    LinearLayout btnImportantNotification;
    @InjectView(R.id.btn_opinion_collection)
    LinearLayout btnOpinionCollection;
    @InjectView(R.id.btn_pay_fee)
    LinearLayout btnPayFee;
    @InjectView(R.id.btn_change_relationship)
    LinearLayout btnChangeRelationship;
    @InjectView(R.id.btn_voice)
    LinearLayout btnVoice;
    @InjectView(R.id.btn_contact_book)
    LinearLayout btnContactBook;
    @InjectView(R.id.btn_contact_list)
    LinearLayout btnContactList;
    @InjectView(R.id.btn_phone_binding)
    LinearLayout btnPhoneBinding;
    @InjectView(R.id.btn_log_out)
    LinearLayout btnLogOut;
    @InjectView(R.id.root_mine)
    LinearLayout rootMine;
    @InjectView(R.id.tv_noti_not_read)
    TextView tvNotiNotRead;
    @InjectView(R.id.tv_opin_not_read)
    TextView tvOpinNotRead;
    @InjectView(R.id.imageView_fragment_mine2_head)
    CircleImageView imgHead;

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment.
     */
    public Mine2Fragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent before any container exists, so onCreateView can return this
        // ready-made tree.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mine2, null);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding comes before registration, so the fields are set by the time an EventBus event
        // reaches disPlayUserInfo.
        ButterKnife.inject(this, rootView);
        // Paired with unregister in onDestroyView; between the two calls, events with a "user"
        // entry can redraw the panel.
        EventBus.getDefault().register(this);
        return  rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binds the same rootView again before initView reads the fields; because the tree is
        // unchanged, the lookups resolve to the same widgets.
        ButterKnife.inject(this, rootView);

        initView();
    }

    /**
     * Fills the header from the session, then installs listeners on the LinearLayout buttons. The
     * text views and the avatar get their listeners from the injector's onViewClicked wiring
     * instead.
     */
    private void initView() {

        //显示个人信息
        disPlayUserInfo();

        // Relationship change, like fee payment below, only shows a non-cancelable dialog whose
        // single button dismisses it; no screen opens.
        btnChangeRelationship.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle("温馨提示")
                        .setMessage("未开放，敬请期待")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                alertDialog.show();
            }
        });

        //缴费
        btnPayFee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle("温馨提示")
                        .setMessage("未开放，敬请期待")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                alertDialog.show();
            }
        });

        //重要通知
        btnImportantNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WebActivity receives a NativeToWeb under the "native" key: a title plus a URL
                // made from SJExApi.getHostIp and a fixed path.
                Intent intent = new Intent(getActivity(), WebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("native", new NativeToWeb("重要通知", SJExApi.getHostIp(Mine2Fragment.this.getContext()) + "/app/partybuild/Public/V2/mypart/importantNotice"));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        btnOpinionCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null user the click does nothing. Otherwise the action list must contain
                // "usercenter_opinioncollect", or a no-permission toast is shown.
                User user = Session.getCurrentUser();
                if(user != null){
                    if(user.getAction_list().contains("usercenter_opinioncollect")){
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("native", new NativeToWeb("意见征集", SJExApi.getHostIp(Mine2Fragment.this.getContext()) + "/app/partybuild/Public/V2/mypart/opinionCollect"));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }else {
                        SJExApi.toast(getContext(), "没有权限");
                    }
                }

            }
        });

        //语音
        btnVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = Session.getCurrentUser();
                if(user != null){
                    // Gated on "usercenter_voice"; VoiceActivity is started through the host
                    // activity.
                    if(user.getAction_list().contains("usercenter_voice")){
                        getActivity().startActivity(new Intent(getActivity(), VoiceActivity.class));
                    }else {
                        SJExApi.toast(getContext(), "没有权限");
                    }
                }
            }
        });

        //通信录
        btnContactBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = Session.getCurrentUser();
                if(user != null){
                    // Both contact buttons open ContactsActivity, each behind its own permission
                    // key; "book" is true here and false for the list button below.
                    if(user.getAction_list().contains("usercenter_contact")){
                        Intent intent = new Intent(getActivity(), ContactsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("book", true);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }else {
                        SJExApi.toast(getContext(), "没有权限");
                    }
                }
            }
        });

        //通信列表
        btnContactList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = Session.getCurrentUser();
                if(user != null){
                    // The list screen is gated on "usercenter_poorman", not on the key the book
                    // button uses.
                    if(user.getAction_list().contains("usercenter_poorman")){
                        Intent intent = new Intent(getActivity(), ContactsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("book", false);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }else {
                        SJExApi.toast(getContext(), "没有权限");
                    }
                }
            }
        });

        //电话绑定
        btnPhoneBinding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No permission check, so phone binding opens for any user.
                Intent intent = new Intent(getActivity(), PhoneBindingActivity.class);
                startActivity(intent);
            }
        });

        //登出
        btnLogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setTitle("温馨提示");
                builder.setMessage("您确定登出当前账户吗？");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the in-memory user and its JSON and deletes the stored token, so
                        // the next initGetInfo finds no token and sends no request.
                        // setCustomHeaderMap runs after the deletion. The login screen is started
                        // before the host activity finishes.
                        dialog.dismiss();
                        Session.setUser(null);
                        Session.setUserJson(null);
                        SJExApi.deleteSP(getActivity(), "curToken");
                        SJExApi.setCustomHeaderMap();
                        getActivity().startActivity(new Intent(getActivity(), Login2Activity.class));
                        getActivity().finish();
                    }
                });
                // Cancel only dismisses the dialog and leaves the session untouched.
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
    }

    //显示用户信息
    private void disPlayUserInfo(){
        // Reads only the in-memory session and makes no network call; a null user leaves every
        // view as it was.
        User user = Session.getCurrentUser();

        if(user != null){
            String name = user.getName();
            String mobile = user.getMobile();
            String isAuth = user.getId_auth();
            String dataIntegrity = user.getData_integrity();
            String headUrl = user.getPicture();

            // Falls back from name to mobile to empty. For example, an empty name with mobile "m1"
            // shows "m1", and both empty shows "".
            account.setText(TextUtils.isEmpty(name) ? TextUtils.isEmpty(mobile) ? "" : mobile : name);

            // The label prefix is always shown; an empty integrity value leaves just the label.
            rate.setText("资料完整度：" + (TextUtils.isEmpty(dataIntegrity) ? "" : dataIntegrity));

            // An empty URL skips loading, so whatever the avatar already showed stays.
            if(!TextUtils.isEmpty(headUrl)){
                Glide.with(this).load(headUrl).centerCrop().crossFade().into(imgHead);
            }
            // "0" shows the unverified badge together with the get-certification link. "1"
            // (verified) and "2" (registered) show their badge and hide the link, and "0" and "2"
            // share one background drawable. Any other value, or an empty one, changes nothing.
            if(!TextUtils.isEmpty(isAuth)){
                switch (isAuth){
                    case "0" :
                        certificationStatus.setText("未认证");
                        certificationStatus.setBackgroundResource(R.drawable.shape_fragment_mine2_certificate);
                        certificationStatus.setVisibility(View.VISIBLE);
                        getCertification.setVisibility(View.VISIBLE);
                        break;
                    case "1" :
                        certificationStatus.setText("已认证");
                        certificationStatus.setBackgroundResource(R.drawable.shape_fragment_mine2_certificated);
                        certificationStatus.setVisibility(View.VISIBLE);
                        getCertification.setVisibility(View.GONE);
                        break;
                    case "2" :
                        certificationStatus.setText("已登记");
                        certificationStatus.setBackgroundResource(R.drawable.shape_fragment_mine2_certificate);
                        certificationStatus.setVisibility(View.VISIBLE);
                        getCertification.setVisibility(View.GONE);
                        break;
                }
            }
        }

    }

    //未读消息显示
    public void handleNotification(MsgCount msgCount) {

        // A count is shown only when it is above zero; for example notice_count 3 displays "3". A
        // null msgCount or a count of zero or less hides the badge with INVISIBLE, which keeps its
        // layout space. The null checks on the view let this run after reset has cleared the
        // field.
        if(msgCount == null || msgCount.getNotice_count() <=0){
            if(tvNotiNotRead != null)
            tvNotiNotRead.setVisibility(View.INVISIBLE);
        }else {
            if(tvNotiNotRead != null) {
                tvNotiNotRead.setText(String.valueOf(msgCount.getNotice_count()));
                tvNotiNotRead.setVisibility(View.VISIBLE);
            }
        }

        // The opinion badge follows the same rule, judged independently of the notice count.
        if(msgCount == null || msgCount.getOpinion_count() <= 0){
            if(tvOpinNotRead != null)
            tvOpinNotRead.setVisibility(View.INVISIBLE);
        }else {
            if(tvOpinNotRead != null) {
                tvOpinNotRead.setText(String.valueOf(msgCount.getOpinion_count()));
                tvOpinNotRead.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // reset nulls the bound fields; unregistering stops the EventBus calls that would
        // otherwise reach disPlayUserInfo.
        ButterKnife.reset(this);
        EventBus.getDefault().unregister(this);
    }

    public void onLoading(Activity context){
        // The dialog is built only on the first call, with that call's activity; later calls reuse
        // it whatever activity they pass. A touch outside does not close it.
        if(dialog == null){
            dialog = new ProgressDialog(context);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setIndeterminate(true);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        }
        dialog.show();
    }

    public void unLoading(){
        // Does nothing if onLoading never ran; otherwise the dialog is dismissed but kept for the
        // next onLoading.
        if(dialog != null) {
            dialog.dismiss();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SJExApi.uStatisticsOnlyFragmentResume(getActivity(), tag);

        // Runs on every resume, so the panel reflects server data each time the fragment returns
        // to the foreground.
        initGetInfo();

    }

    @Override
    public void onPause() {
        super.onPause();
        SJExApi.uStatisticsOnlyFragmentPause(getActivity(), tag);
    }

    @OnClick({R.id.btn_my_history, R.id.imageView_fragment_mine2_head, R.id.text_fragment_mine2_account,
            R.id.text_fragment_mine2_certification_status, R.id.text_fragment_mine2_rate,
            R.id.imageView_mine2_123456, R.id.text_fragment_mine2_get_certification,
            R.id.button_fragment_mine2_setting})
    public void onViewClicked(View view) {
        // Three branches: the history web page, the profile web page shared by five header views,
        // and BindActivity for the get-certification link.
        switch (view.getId()) {
            case R.id.btn_my_history:
                Intent intent = new Intent(getActivity(), WebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("native", new NativeToWeb("我的历史", SJExApi.getHostIp(getContext()) + "/app/partybuild/Public/V2/mypart/myRecords"));
                intent.putExtras(bundle);
                startActivity(intent);
               break;
            case R.id.imageView_fragment_mine2_head:
            case R.id.text_fragment_mine2_account:
            case R.id.text_fragment_mine2_certification_status:
            case R.id.text_fragment_mine2_rate:
            case R.id.imageView_mine2_123456:
                // A null user does nothing. A null action list, or one without
                // "usercenter_userprofile", shows the no-permission toast.
                User user = Session.getCurrentUser();
                if(user != null){
                    if(user.getAction_list() != null && user.getAction_list().contains("usercenter_userprofile")){
                        Intent intent1 = new Intent(getActivity(), WebActivity.class);
                        Bundle bundle1 = new Bundle();
                        bundle1.putSerializable("native", new NativeToWeb("党员基本情况", SJExApi.getHostIp(getContext()) + "/app/partybuild/Public/V2/mypart/myProfile"));
                        intent1.putExtras(bundle1);
                        startActivity(intent1);
                    }else {
                        SJExApi.toast(getContext(), "没有权限");
                    }
                }
                break;
            case R.id.text_fragment_mine2_get_certification :
                // Opens BindActivity without checking any permission.
                startActivity(new Intent(getContext(), BindActivity.class));
                break;
        }
    }

    //EventBus
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PostData event) {
        // Redraws only when the map has key "user" with value "1"; any other key or value is
        // ignored, and a null event is skipped.
        if (event != null) {
            Map<String, String> mapEvent = event.getMap();
            for (String key : mapEvent.keySet()) {
                if (key.equals("user")) {
                    String value = mapEvent.get(key);
                    if (!TextUtils.isEmpty(value) && value.equals("1")) {
                        disPlayUserInfo();
                    }
                }
            }
        }
    }


    //刷新获取单独部分信息
    private void initGetInfo() {
        final Context context = getContext();
        // With no network nothing is requested, and the panel keeps showing the session data.
        if (SJExApi.hasNet()) {
            // The token comes from shared preferences under "curToken"; when it is empty,
            // refreshUserInfoAndDisplay sends nothing.
            String token = SJExApi.accord(context,"curToken");
            refreshUserInfoAndDisplay(token);
        }

    }

    /**
     * Sends the token and header map through Retrofit asynchronously; the panel updates only when
     * the callback succeeds. On HTTP 200 with a parsable body, the JSON and the token go to
     * preferences and to Session before the redraw. Other status codes are ignored, and transport
     * failures are only logged.
     */
    public void refreshUserInfoAndDisplay(String token) {
        if (!TextUtils.isEmpty(token)) {
            Session.sjRetrofit.token(token, SJExApi.getHeaderMap())
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            // Only status 200 is handled; any other code is dropped without a log.
                            if (response.code() == 200) {
                                try {
                                    String userJson = response.body();
                                    // A malformed body throws inside the try and is only logged;
                                    // an empty one parses to null. Either way nothing is stored.
                                    User user = SJExApi.getGson().fromJson(userJson, User.class);
                                    if (user == null) {
                                        return;
                                    }
                                    SJExApi.putSP(Mine2Fragment.this.getContext(), "userInfoJson", userJson);
                                    Session.setUserJson(userJson);
                                    Session.setUser(user);
                                    // The stored token is the one in the response user, which
                                    // replaces the token that was sent.
                                    SJExApi.putSP(Mine2Fragment.this.getContext(), "curToken", user.getToken());
                                    SJExApi.putSP(Mine2Fragment.this.getContext(), "userInfoJson", userJson);
                                    disPlayUserInfo();
                                } catch (Exception e) {
                                    Logger.e(e, "刷新用户信息时候，token获取用户信息，json转换obj失败");
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            Logger.e(t, "更新用户信息失败");
                        }
                    });
        }
    }

}
