/*
 * Binds the view fields of a WebActivity to views found by id in a source object, and clears them
 * again. inject looks up each required view through the Finder, casts it to the field's type and
 * stores it on the target. The blank-area view also gets a click listener that forwards to the
 * target's onViewClicked. reset nulls the same seven fields so the target keeps no view
 * references.
 */
package com.sj33333.partybuild.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.sj33333.partybuild.R;

public class WebActivity$$ViewInjector {
  /**
   * Each lookup carries a text naming the field it fills. The cast that follows must match the
   * field's declared type, or a ClassCastException is thrown.
   */
  public static void inject(ButterKnife.Finder finder, final com.sj33333.partybuild.activity.WebActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar_web, "field 'toolbar'");
    target.toolbar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.webView_web, "field 'webView'");
    target.webView = (BridgeWebView) view;
    view = finder.findRequiredView(source, R.id.tips_home_no_net, "field 'tipsNoNet'");
    target.tipsNoNet = (ImageView) view;
    view = finder.findRequiredView(source, R.id.swipe_refresh, "field 'refresh'");
    target.refresh = (SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.view_blank_area, "field 'viewBlankArea' and method 'onViewClicked'");
    target.viewBlankArea = view;
    // The target is captured as final so that this listener can pass the clicked view to its
    // onViewClicked.
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(
        View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.button_listview, "field 'mButtonListview'");
    target.mButtonListview = (ListView) view;
    view = finder.findRequiredView(source, R.id.rl_more_button, "field 'mMoreButtonLayout'");
    target.mMoreButtonLayout = (LinearLayout) view;
  }

  public static void reset(com.sj33333.partybuild.activity.WebActivity target) {
    target.toolbar = null;
    target.webView = null;
    target.tipsNoNet = null;
    target.refresh = null;
    target.viewBlankArea = null;
    target.mButtonListview = null;
    target.mMoreButtonLayout = null;
  }
}
