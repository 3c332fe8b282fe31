/*
 * Copies PictureSetsActivity's toolbar and RecyclerView into its fields by resource id through
 * ButterKnife's Finder, and reset sets both fields back to null.
 */
package com.sj33333.partybuild.activity;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.sj33333.partybuild.R;

public class PictureSetsActivity$$ViewInjector {
  /**
   * Each quoted string names the field in the error raised when its view is missing from source.
   */
  public static void inject(ButterKnife.Finder finder, final com.sj33333.partybuild.activity.PictureSetsActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar_picture, "field 'toolbar'");
    target.toolbar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.rv_picturesets, "field 'rvPicturesets'");
    target.rvPicturesets = (RecyclerView) view;
  }

  public static void reset(com.sj33333.partybuild.activity.PictureSetsActivity target) {
    target.toolbar = null;
    target.rvPicturesets = null;
  }
}
