/*
 * Looks up five views of BindActivity's layout by id, casts each to its field's type and stores it
 * in the activity's package-visible fields. It also routes clicks on three buttons to the
 * activity's single onViewClicked handler. inject must run after the layout is set. reset later
 * clears the stored field references.
 */
package com.sj33333.partybuild.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.chaychan.viewlib.PowerfulEditText;
import com.sj33333.partybuild.R;

public class BindActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final BindActivity target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the source view tree, and the quoted
    // string names the field or method in that error. The casts assume each id maps to a view of
    // the stated class.
    view = finder.findRequiredView(source, R.id.toolbar_bind, "field 'toolbar'");
    target.toolbar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.edit_bind_id, "field 'editId'");
    target.editId = (PowerfulEditText) view;
    view = finder.findRequiredView(source, R.id.edit_bind_name, "field 'editName'");
    target.editName = (PowerfulEditText) view;
    view = finder.findRequiredView(source, R.id.edit_bind_area, "field 'editArea'");
    target.editArea = (TextView) view;
    view = finder.findRequiredView(source, R.id.ll_bind_editor, "field 'llEditor'");
    target.llEditor = (LinearLayout) view;
    // All three buttons share one handler, and BindActivity.onViewClicked tells them apart by view
    // id.
    view = finder.findRequiredView(source, R.id.button_bind_get_area, "method 'onViewClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.button_bind_certification, "method 'onViewClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.button_bind_register, "method 'onViewClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
  }

  /**
   * Only the five field references are cleared here. The click listeners set in inject stay
   * attached to their views.
   */
  public static void reset(BindActivity target) {
    target.toolbar = null;
    target.editId = null;
    target.editName = null;
    target.editArea = null;
    target.llEditor = null;
  }
}
