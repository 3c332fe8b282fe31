/*
 * Binds the area-selection activity's views to its fields and routes two views' clicks to its
 * onClick. inject looks up each view by id inside source through the finder, casts it and stores
 * it in the matching field of target. The text area and the confirm view each get a listener that
 * passes the clicked view to target.onClick. reset sets the same ten fields back to null.
 */
package com.sj33333.partybuild.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sj33333.partybuild.R;
import com.sj33333.partybuild.WheelView;

public class SwitchArea2Activity$$ViewInjector {
  /**
   * findRequiredView fails instead of returning null when the id is missing, so every field set
   * here is non-null after inject returns. The quoted text names the field, and the method if
   * there is one, for that error message.
   */
  public static void inject(ButterKnife.Finder finder, final com.sj33333.partybuild.activity.SwitchArea2Activity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar_bind, "field 'toolbar'");
    target.toolbar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.text_activity_switch_area, "field 'textActivitySwitchArea' and method 'onClick'");
    target.textActivitySwitchArea = (TextView) view;
    // The listener holds the final target, so a click after reset still calls onClick on that
    // activity.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // This view is only stored, with no listener, so it is cast directly without going through
    // view.
    target.etSearch = (EditText) finder.findRequiredView(source, R.id.et_search, "field 'etSearch'");
    view = finder.findRequiredView(source, R.id.iv_search_bg, "field 'ivSearchBg'");
    target.ivSearchBg = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_location_name, "field 'textView'");
    target.textView = (TextView) view;
    view = finder.findRequiredView(source, R.id.main_wv1, "field 'wheelView1'");
    target.wheelView1 = (WheelView) view;
    view = finder.findRequiredView(source, R.id.main_wv2, "field 'wheelView2'");
    target.wheelView2 = (WheelView) view;
    view = finder.findRequiredView(source, R.id.main_wv3, "field 'wheelView3'");
    target.wheelView3 = (WheelView) view;
    view = finder.findRequiredView(source, R.id.btn_confirm_area, "field 'btnConfirmArea' and method 'onClick'");
    target.btnConfirmArea = (TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    target.asdfasdfasdfasdf = (Button) finder.findRequiredView(source, R.id.asdfasdfasdfasdf, "field 'asdfasdfasdfasdf'");
  }

  /**
   * Clears exactly the ten fields that inject sets.
   */
  public static void reset(com.sj33333.partybuild.activity.SwitchArea2Activity target) {
    target.toolbar = null;
    target.textActivitySwitchArea = null;
    target.etSearch = null;
    target.ivSearchBg = null;
    target.textView = null;
    target.wheelView1 = null;
    target.wheelView2 = null;
    target.wheelView3 = null;
    target.btnConfirmArea = null;
    target.asdfasdfasdfasdf = null;
  }
}
