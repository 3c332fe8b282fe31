/*
 * Binds LearnFragment's seven views to its fields by resource id: two text buttons, the bar, the
 * bridge WebView, the refresh layout and two images. Each found view is cast to the field's type,
 * and reset nulls the same seven fields after the fragment's view is destroyed.
 */
package com.sj33333.partybuild.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.sj33333.partybuild.R;

public class LearnFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final LearnFragment target, Object source) {
    View view;
    // findRequiredView throws, naming the quoted field, when an id is absent, so every id here
    // must exist in the layout passed as source.
    view = finder.findRequiredView(source, R.id.btn_learn_rank, "field 'btnRank'");
    target.btnRank = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_learn_record, "field 'btnRecord'");
    target.btnRecord = (TextView) view;
    view = finder.findRequiredView(source, R.id.bar_learn, "field 'bar'");
    target.bar = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.webView_learn, "field 'webView'");
    target.webView = (BridgeWebView) view;
    view = finder.findRequiredView(source, R.id.swipe_refresh_learn, "field 'refresh'");
    target.refresh = (SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.tips_learn_no_net, "field 'tipsNoNet'");
    target.tipsNoNet = (ImageView) view;
    view = finder.findRequiredView(source, R.id.btn_learn_what, "field 'btnLearnWhat'");
    target.btnLearnWhat = (ImageView) view;
  }

  /**
   * Clears exactly the fields inject set, so none of them keeps a destroyed view alive.
   */
  public static void reset(LearnFragment target) {
    target.btnRank = null;
    target.btnRecord = null;
    target.bar = null;
    target.webView = null;
    target.refresh = null;
    target.tipsNoNet = null;
    target.btnLearnWhat = null;
  }
}
