/*
 * Copies the eight views that PhoneBindingActivity declares into its fields, and clears them
 * again. inject looks up each view by resource id through ButterKnife's Finder and casts it to the
 * field's type. reset sets the same fields back to null, so the activity no longer holds the
 * views.
 */
package com.sj33333.partybuild.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.chaychan.viewlib.PowerfulEditText;
import com.sj33333.partybuild.R;

public class PhoneBindingActivity$$ViewInjector {
  /**
   * Each lookup uses findRequiredView, which fails with an error naming the quoted field when the
   * id is absent from source, so a layout lacking any one of these ids stops the injection.
   */
  public static void inject(ButterKnife.Finder finder, final com.sj33333.partybuild.activity.PhoneBindingActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar_phone_binding, "field 'toolbar'");
    target.toolbar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.text_identification2, "field 'editIdentification'");
    target.editIdentification = (TextView) view;
    view = finder.findRequiredView(source, R.id.layout_id, "field 'layoutId'");
    target.layoutId = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.edit_phone2, "field 'editPhone'");
    target.editPhone = (PowerfulEditText) view;
    view = finder.findRequiredView(source, R.id.edit_verification2, "field 'editVerification'");
    target.editVerification = (PowerfulEditText) view;
    view = finder.findRequiredView(source, R.id.button_get_verification2, "field 'buttonGetVerification'");
    target.buttonGetVerification = (TextView) view;
    view = finder.findRequiredView(source, R.id.button_next_step, "field 'buttonNextStep'");
    target.buttonNextStep = (TextView) view;
    view = finder.findRequiredView(source, R.id.button_confirm, "field 'buttonConfirm'");
    target.buttonConfirm = (TextView) view;
  }

  /**
   * Clears exactly the fields that inject assigned.
   */
  public static void reset(com.sj33333.partybuild.activity.PhoneBindingActivity target) {
    target.toolbar = null;
    target.editIdentification = null;
    target.layoutId = null;
    target.editPhone = null;
    target.editVerification = null;
    target.buttonGetVerification = null;
    target.buttonNextStep = null;
    target.buttonConfirm = null;
  }
}
