/*
 * Binds HomePageFrag's four views to its fields by resource id, casting each found view to the
 * field's type. reset nulls the same four fields once the fragment's view is gone.
 */
package com.sj33333.partybuild.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.sj33333.partybuild.CustomSRL;
import com.sj33333.partybuild.R;

public class HomePageFrag$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final HomePageFrag target, Object source) {
    View view;
    // findRequiredView throws, naming the quoted field, when the id is absent from source, so each
    // id must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.webView_home, "field 'webView'");
    target.webView = (BridgeWebView) view;
    view = finder.findRequiredView(source, R.id.swipe_refresh_home, "field 'refresh'");
    target.refresh = (CustomSRL) view;
    view = finder.findRequiredView(source, R.id.bar_home, "field 'bar'");
    target.bar = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tips_home_no_net, "field 'tipsNoNet'");
    target.tipsNoNet = (ImageView) view;
  }

  public static void reset(HomePageFrag target) {
    target.webView = null;
    target.refresh = null;
    target.bar = null;
    target.tipsNoNet = null;
  }
}
