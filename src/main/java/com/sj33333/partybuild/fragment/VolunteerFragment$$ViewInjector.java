/*
 * Binds the seven view fields of VolunteerFragment to their layout views and clears them again.
 * inject looks up each id in source through the Finder, which fails when that view is missing, and
 * casts the view to the field's declared type. reset sets the same seven fields to null, so inject
 * must run again before the fields are used.
 */
package com.sj33333.partybuild.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.sj33333.partybuild.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class VolunteerFragment$$ViewInjector {
  /**
   * The description string passed with each id names the target field in the Finder's error when
   * that view is absent.
   */
  public static void inject(ButterKnife.Finder finder, final com.sj33333.partybuild.fragment.VolunteerFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_volunteer_rank, "field 'btnRank'");
    target.btnRank = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.btn_volunteer_record, "field 'btnRecord'");
    target.btnRecord = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.bar_volunteer, "field 'bar'");
    target.bar = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.webView_volunteer, "field 'webView'");
    target.webView = (com.github.lzyzsd.jsbridge.BridgeWebView) view;
    view = finder.findRequiredView(source, R.id.swipe_refresh_volunteer, "field 'refresh'");
    target.refresh = (android.support.v4.widget.SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.tips_volunteer_no_net, "field 'tipsNoNet'");
    target.tipsNoNet = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.btn_volunteer_what, "field 'btnVolunteerWhat'");
    target.btnVolunteerWhat = (android.widget.ImageView) view;
  }

  public static void reset(com.sj33333.partybuild.fragment.VolunteerFragment target) {
    target.btnRank = null;
    target.btnRecord = null;
    target.bar = null;
    target.webView = null;
    target.refresh = null;
    target.tipsNoNet = null;
    target.btnVolunteerWhat = null;
  }
}
