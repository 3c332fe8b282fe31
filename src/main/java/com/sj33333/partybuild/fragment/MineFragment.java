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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.sj33333.partybuild.R;
import com.sj33333.partybuild.Session;
import com.sj33333.partybuild.activity.ContactsActivity;
import com.sj33333.partybuild.activity.Login2Activity;
import com.sj33333.partybuild.activity.PhoneBindingActivity;
import com.sj33333.partybuild.activity.VoiceActivity;
import com.sj33333.partybuild.activity.WebActivity;
import com.sj33333.partybuild.api.SJExApi;
import com.sj33333.partybuild.bean.MsgCount;
import com.sj33333.partybuild.bean.NativeToWeb;
import com.sj33333.partybuild.bean.User;

import me.grantland.widget.AutofitTextView;

public class MineFragment extends Fragment {

    private static final String tag="MineFragment";

    private View rootView;
    private ProgressDialog dialog;

    @InjectView(R.id.btn_my_file)
    LinearLayout btnMyFile;
    @InjectView(R.id.btn_my_record)
    LinearLayout btnMyRecord;
    @InjectView(R.id.textView_notification)
    TextView textViewNotification;
    @InjectView(R.id.btn_important_notification)
    LinearLayout btnImportantNotification;
    @InjectView(R.id.textView_opinion)
    TextView textViewOpinion;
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
    @InjectView(R.id.tv_noti_not_read)
    TextView tvNotiNotRead;
    @InjectView(R.id.tv_opin_not_read)
    TextView tvOpinNotRead;
    @InjectView(R.id.autofitTextView)
    AutofitTextView autofitTextView;
    @InjectView(R.id.textView2)
    TextView textView2;
    @InjectView(R.id.root_mine)
    LinearLayout rootMine;


    public MineFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView= LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mine,null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ButterKnife.inject(this,rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ButterKnife.inject(this,rootView);
        initView();
    }

    private void initView(){

        btnChangeRelationship.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity()).setCancelable(false).setTitle("温馨提示").setMessage("未开放，敬请期待")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });
        btnPayFee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity()).setCancelable(false).setTitle("温馨提示").setMessage("未开放，敬请期待")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });

        btnMyFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user= Session.getCurrentUser();
                if(user!=null) {
                    if (user.getAction_list().contains("usercenter_userprofile")) {
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("native", new NativeToWeb("党员基本情况", "/app/partybuild/Public/V2/mypart/myProfile"));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else
                        SJExApi.toast(getContext(), "没有权限");
                }
            }
        });

        btnMyRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), WebActivity.class);
                Bundle bundle=new Bundle();
                bundle.putSerializable("native", new NativeToWeb("我的记录", "/app/partybuild/Public/V2/mypart/myRecords"));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        btnImportantNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), WebActivity.class);
                Bundle bundle=new Bundle();
                bundle.putSerializable("native", new NativeToWeb("重要通知", "/app/partybuild/Public/V2/mypart/importantNotice"));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        btnOpinionCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user= Session.getCurrentUser();
                if(user!=null) {
                    if (user.getAction_list().contains("usercenter_opinioncollect")) {
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("native", new NativeToWeb("意见征集", "/app/partybuild/Public/V2/mypart/opinionCollect"));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    else
                        SJExApi.toast(getContext(), "没有权限");
                }
            }
        });
        btnVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user= Session.getCurrentUser();
                if(user!=null) {
                    if (user.getAction_list().contains("usercenter_voice")) {
                        getActivity().startActivity(new Intent(getActivity(), VoiceActivity.class));
                    }
                    else
                        SJExApi.toast(getContext(), "没有权限");
                }
            }
        });
        btnContactBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user= Session.getCurrentUser();
                if(user!=null) {
                    if (user.getAction_list().contains("usercenter_contact")) {
                        Intent intent = new Intent(getActivity(), ContactsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("book", true);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    else
                        SJExApi.toast(getContext(), "没有权限");
                }
            }
        });
        btnContactList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user= Session.getCurrentUser();
                if(user!=null) {
                    if (user.getAction_list().contains("usercenter_poorman")) {
                        Intent intent = new Intent(getActivity(), ContactsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("book", false);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    else
                        SJExApi.toast(getContext(), "没有权限");
                }
            }
        });
        btnPhoneBinding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), PhoneBindingActivity.class);
                startActivity(intent);
            }
        });
        btnLogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
                builder.setTitle("温馨提示");
                builder.setMessage("您确定登出当前账户吗？");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Session.setUser(null);
                        Session.setUserJson(null);
                        SJExApi.deleteSP(getActivity(), "curToken");
                        SJExApi.setCustomHeaderMap();
                        getActivity().startActivity(new Intent(getActivity(), Login2Activity.class));
                        getActivity().finish();
                    }
                });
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

    public void handleNotification(MsgCount msgCount){
        if( msgCount!=null && msgCount.getNotice_count()>0 ) {
            if(tvNotiNotRead!=null) {
                tvNotiNotRead.setText(String.valueOf(msgCount.getNotice_count()));
                tvNotiNotRead.setVisibility(View.VISIBLE);
            }
        }else{
            if(tvNotiNotRead!=null)
                tvNotiNotRead.setVisibility(View.INVISIBLE);
        }
        if( msgCount!=null && msgCount.getOpinion_count()>0 ) {
            if(tvOpinNotRead!=null) {
                tvOpinNotRead.setText(String.valueOf(msgCount.getOpinion_count()));
                tvOpinNotRead.setVisibility(View.VISIBLE);
            }
        }else {
            if(tvOpinNotRead!=null)
                tvOpinNotRead.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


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
        if (dialog!=null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SJExApi.uStatisticsOnlyFragmentResume(getActivity(), tag);
    }

    @Override
    public void onPause() {
        super.onPause();
        SJExApi.uStatisticsOnlyFragmentPause(getActivity(), tag);
    }
}
