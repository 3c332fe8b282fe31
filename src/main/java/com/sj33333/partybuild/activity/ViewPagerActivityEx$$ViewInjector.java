/*
 * Binds ViewPagerActivityEx's view fields to the views found in a source by id, and clears them
 * again. inject looks up each required view, casts it to the field's type, and routes clicks on
 * the save button to the target's onViewClicked. reset sets the same four fields back to null.
 */
package com.sj33333.partybuild.activity;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sj33333.partybuild.R;

public class ViewPagerActivityEx$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ViewPagerActivityEx target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the quoted text names the field in that
    // error.
    view = finder.findRequiredView(source, R.id.viewpager_page, "field 'mViewPager'");
    target.mViewPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.toolbar_photo, "field 'toolbar'");
    target.toolbar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.text_photo_position, "field 'textPhotoPosition'");
    target.textPhotoPosition = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_save_photo, "field 'btnSavePhoto' and method 'onViewClicked'");
    target.btnSavePhoto = (TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onViewClicked();
        }
      });
  }

  public static void reset(ViewPagerActivityEx target) {
    target.mViewPager = null;
    target.toolbar = null;
    target.textPhotoPosition = null;
    target.btnSavePhoto = null;
  }
}
