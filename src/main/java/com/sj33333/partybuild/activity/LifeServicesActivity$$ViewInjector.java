/*
 * Binds the toolbar and grid fields of LifeServicesActivity to their views by id in the given
 * source, and nulls both fields on reset.
 */
package com.sj33333.partybuild.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.sj33333.partybuild.R;

public class LifeServicesActivity$$ViewInjector {
  /**
   * If either id is missing from the source, the required lookup fails and names the field in its
   * message.
   */
  public static void inject(ButterKnife.Finder finder, final com.sj33333.partybuild.activity.LifeServicesActivity target, Object source) {
    target.toolbar = (Toolbar) finder.findRequiredView(source, R.id.toolbar_life, "field 'toolbar'");
    target.gridView = (GridView) finder.findRequiredView(source, R.id.grid_life, "field 'gridView'");
  }

  public static void reset(com.sj33333.partybuild.activity.LifeServicesActivity target) {
    target.toolbar = null;
    target.gridView = null;
  }
}
