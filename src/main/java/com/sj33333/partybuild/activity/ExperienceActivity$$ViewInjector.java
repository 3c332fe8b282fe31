/*
 * Binds the three view fields of ExperienceActivity to views found by id in the given source, and
 * clears them again on reset. inject must run after the layout is set, so that every required view
 * can be found.
 */
package com.sj33333.partybuild.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sj33333.partybuild.R;

public class ExperienceActivity$$ViewInjector {
  /**
   * Each lookup is required: if an id is missing from the source, the finder fails, and the quoted
   * field name appears in its message.
   */
  public static void inject(ButterKnife.Finder finder, final com.sj33333.partybuild.activity.ExperienceActivity target, Object source) {
    target.toolbar = (Toolbar) finder.findRequiredView(source, R.id.toolbar_voice, "field 'toolbar'");
    target.editExperience = (EditText) finder.findRequiredView(source, R.id.edit_Experience, "field 'editExperience'");
    target.btnSend = (TextView) finder.findRequiredView(source, R.id.btn_send2, "field 'btnSend'");
  }

  /**
   * Nulls every injected field so the target no longer refers to its views.
   */
  public static void reset(com.sj33333.partybuild.activity.ExperienceActivity target) {
    target.toolbar = null;
    target.editExperience = null;
    target.btnSend = null;
  }
}
