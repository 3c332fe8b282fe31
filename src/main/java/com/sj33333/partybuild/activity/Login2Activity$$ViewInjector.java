/*
 * Binds the five view fields of Login2Activity to views looked up by resource id in a given
 * source, and clears them again; inject casts each found view to its field's declared type, and
 * reset sets those same five fields back to null.
 */
package com.sj33333.partybuild.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.chaychan.viewlib.PowerfulEditText;
import com.sj33333.partybuild.R;

// Generated code from Butter Knife. Do not modify!
public class Login2Activity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final Login2Activity target, Object source) {
    View view;
    // The quoted text names the field, so a lookup failure for this id can say which field could
    // not be bound.
    view = finder.findRequiredView(source, R.id.toolbar_login, "field 'toolbar'");
    target.toolbar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.edit_phone, "field 'editPhone'");
    target.editPhone = (PowerfulEditText) view;
    view = finder.findRequiredView(source, R.id.edit_verification, "field 'editVerification'");
    target.editVerification = (PowerfulEditText) view;
    view = finder.findRequiredView(source, R.id.button_get_verification, "field 'buttonGetVerification'");
    target.buttonGetVerification = (TextView) view;
    view = finder.findRequiredView(source, R.id.button_login, "field 'buttonLogin'");
    target.buttonLogin = (ImageView) view;
  }

  public static void reset(Login2Activity target) {
    target.toolbar = null;
    target.editPhone = null;
    target.editVerification = null;
    target.buttonGetVerification = null;
    target.buttonLogin = null;
  }
}
