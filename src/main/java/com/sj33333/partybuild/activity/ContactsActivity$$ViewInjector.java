/*
 * Looks up ContactsActivity's toolbar, search box, list and refresh layout by id, casts each one
 * and stores it in the matching package-visible field. reset clears those four references again.
 * No click listeners are set up here.
 */
package com.sj33333.partybuild.activity;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.chaychan.viewlib.PowerfulEditText;
import com.sj33333.partybuild.R;

public class ContactsActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ContactsActivity target, Object source) {
    View view;
    // findRequiredView fails when the id is missing, and the quoted text names the field in that
    // error.
    view = finder.findRequiredView(source, R.id.toolbar_contacts, "field 'toolbar'");
    target.toolbar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.edit_search_people, "field 'editSearch'");
    target.editSearch = (PowerfulEditText) view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.bga_refresh, "field 'bgaRefresh'");
    target.bgaRefresh = (BGARefreshLayout) view;
  }

  public static void reset(ContactsActivity target) {
    target.toolbar = null;
    target.editSearch = null;
    target.recyclerView = null;
    target.bgaRefresh = null;
  }
}
