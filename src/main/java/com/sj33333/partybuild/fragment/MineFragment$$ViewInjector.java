package com.sj33333.partybuild.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sj33333.partybuild.R;

import me.grantland.widget.AutofitTextView;

public class MineFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.sj33333.partybuild.fragment.MineFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_my_file, "field 'btnMyFile'");
    target.btnMyFile = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.btn_my_record, "field 'btnMyRecord'");
    target.btnMyRecord = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.textView_notification, "field 'textViewNotification'");
    target.textViewNotification = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_important_notification, "field 'btnImportantNotification'");
    target.btnImportantNotification = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.textView_opinion, "field 'textViewOpinion'");
    target.textViewOpinion = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_opinion_collection, "field 'btnOpinionCollection'");
    target.btnOpinionCollection = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.btn_pay_fee, "field 'btnPayFee'");
    target.btnPayFee = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.btn_change_relationship, "field 'btnChangeRelationship'");
    target.btnChangeRelationship = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.btn_voice, "field 'btnVoice'");
    target.btnVoice = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.btn_contact_book, "field 'btnContactBook'");
    target.btnContactBook = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.btn_contact_list, "field 'btnContactList'");
    target.btnContactList = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.btn_phone_binding, "field 'btnPhoneBinding'");
    target.btnPhoneBinding = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.btn_log_out, "field 'btnLogOut'");
    target.btnLogOut = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tv_noti_not_read, "field 'tvNotiNotRead'");
    target.tvNotiNotRead = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_opin_not_read, "field 'tvOpinNotRead'");
    target.tvOpinNotRead = (TextView) view;
    view = finder.findRequiredView(source, R.id.autofitTextView, "field 'autofitTextView'");
    target.autofitTextView = (AutofitTextView) view;
    view = finder.findRequiredView(source, R.id.textView2, "field 'textView2'");
    target.textView2 = (TextView) view;
    view = finder.findRequiredView(source, R.id.root_mine, "field 'rootMine'");
    target.rootMine = (LinearLayout) view;
  }

  public static void reset(com.sj33333.partybuild.fragment.MineFragment target) {
    target.btnMyFile = null;
    target.btnMyRecord = null;
    target.textViewNotification = null;
    target.btnImportantNotification = null;
    target.textViewOpinion = null;
    target.btnOpinionCollection = null;
    target.btnPayFee = null;
    target.btnChangeRelationship = null;
    target.btnVoice = null;
    target.btnContactBook = null;
    target.btnContactList = null;
    target.btnPhoneBinding = null;
    target.btnLogOut = null;
    target.tvNotiNotRead = null;
    target.tvOpinNotRead = null;
    target.autofitTextView = null;
    target.textView2 = null;
    target.rootMine = null;
  }
}
