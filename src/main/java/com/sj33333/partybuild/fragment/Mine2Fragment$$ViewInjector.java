/*
 * Binds Mine2Fragment's annotated view fields and click handlers to views found in a source, and
 * clears those fields again. inject looks up each id through the finder, casts the result to the
 * field's declared type and stores it on the target. For ids tied to onViewClicked it also
 * attaches a listener that passes the clicked view to that single method, which then branches on
 * the view id. reset nulls every field inject assigned, so the fragment must not touch them
 * afterwards; views wired only for clicks have no field to clear.
 */
package com.sj33333.partybuild.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sj33333.partybuild.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class Mine2Fragment$$ViewInjector {
  /**
   * findRequiredView throws instead of returning null when an id is absent, and uses the quoted
   * description to name the field or method in its message. Each cast that follows throws
   * ClassCastException if the layout declares a different widget type for that id.
   */
  public static void inject(ButterKnife.Finder finder, final com.sj33333.partybuild.fragment.Mine2Fragment target, Object source) {
    // One local is reused for every lookup; each findRequiredView call overwrites it before the
    // next cast or listener uses it.
    View view;
    view = finder.findRequiredView(source, R.id.btn_important_notification, "field 'btnImportantNotification'");
    target.btnImportantNotification = (LinearLayout) view;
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
    view = finder.findRequiredView(source, R.id.text_fragment_mine2_account, "field 'account' and method 'onViewClicked'");
    target.account = (TextView) view;
    // Every listener captures the final target and passes the clicked view on, so onViewClicked
    // can tell its eight sources apart only by view id.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.text_fragment_mine2_certification_status, "field 'certificationStatus' and method 'onViewClicked'");
    target.certificationStatus = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.text_fragment_mine2_get_certification, "field 'getCertification' and method 'onViewClicked'");
    target.getCertification = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.text_fragment_mine2_rate, "field 'rate' and method 'onViewClicked'");
    target.rate = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.root_mine, "field 'rootMine'");
    target.rootMine = (LinearLayout) view;
    // The avatar is stored as a field and also routed to onViewClicked, like the four text views
    // above it.
    view = finder.findRequiredView(source, R.id.imageView_fragment_mine2_head, "field 'imgHead' and method 'onViewClicked'");
    target.imgHead = (CircleImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    // This view and the two after it are wired for clicks only and get no field, so reset has
    // nothing of theirs to clear.
    view = finder.findRequiredView(source, R.id.button_fragment_mine2_setting, "method 'onViewClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_my_history, "method 'onViewClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.imageView_mine2_123456, "method 'onViewClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onViewClicked(p0);
        }
      });
  }

  /**
   * Nulls exactly the seventeen fields inject assigned; the click listeners stay attached to the
   * views themselves.
   */
  public static void reset(com.sj33333.partybuild.fragment.Mine2Fragment target) {
    target.btnImportantNotification = null;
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
    target.account = null;
    target.certificationStatus = null;
    target.getCertification = null;
    target.rate = null;
    target.rootMine = null;
    target.imgHead = null;
  }
}
