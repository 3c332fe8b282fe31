/*
 * Copies PoorManActivity's toolbar and BridgeWebView into its fields by resource id, failing with
 * the quoted field name when an id is missing; reset sets both fields back to null.
 */
package com.sj33333.partybuild.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.sj33333.partybuild.R;

public class PoorManActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.sj33333.partybuild.activity.PoorManActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar_poorMan, "field 'toolbar'");
    target.toolbar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.webView_poorMan, "field 'webView'");
    target.webView = (BridgeWebView) view;
  }

  public static void reset(com.sj33333.partybuild.activity.PoorManActivity target) {
    target.toolbar = null;
    target.webView = null;
  }
}
