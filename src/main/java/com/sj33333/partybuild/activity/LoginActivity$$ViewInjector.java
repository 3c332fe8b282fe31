/*
 * Binds the login screen's views to their LoginActivity fields. inject looks up each required view
 * by resource id in source and casts it to the field's type. reset sets the same seven fields back
 * to null.
 */
package com.sj33333.partybuild.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.chaychan.viewlib.PowerfulEditText;
import com.sj33333.partybuild.R;

public class LoginActivity$$ViewInjector {
  /**
   * The quoted text sent with each id names the field for ButterKnife's error message, so a layout
   * that lacks one of these ids fails at that lookup. A view of the wrong type fails at the cast
   * that follows it.
   */
  public static void inject(ButterKnife.Finder finder, final LoginActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.button_addendum, "field 'buttonAddendum'");
    target.buttonAddendum = (ImageView) view;
    view = finder.findRequiredView(source, R.id.toolbar_login, "field 'toolbar'");
    target.toolbar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.edit_phone, "field 'editPhone'");
    target.editPhone = (PowerfulEditText) view;
    view = finder.findRequiredView(source, R.id.edit_identification, "field 'editIdentification'");
    target.editIdentification = (PowerfulEditText) view;
    view = finder.findRequiredView(source, R.id.edit_verification, "field 'editVerification'");
    target.editVerification = (PowerfulEditText) view;
    view = finder.findRequiredView(source, R.id.button_get_verification, "field 'buttonGetVerification'");
    target.buttonGetVerification = (TextView) view;
    view = finder.findRequiredView(source, R.id.button_login, "field 'buttonLogin'");
    target.buttonLogin = (ImageView) view;
  }

  /**
   * After this runs, every view field is null, so inject must run again before the activity
   * touches any of them.
   */
  public static void reset(LoginActivity target) {
    target.buttonAddendum = null;
    target.toolbar = null;
    target.editPhone = null;
    target.editIdentification = null;
    target.editVerification = null;
    target.buttonGetVerification = null;
    target.buttonLogin = null;
  }
}
