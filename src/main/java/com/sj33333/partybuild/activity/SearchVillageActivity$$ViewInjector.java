/*
 * Binds SearchVillageActivity's view fields to the views found in source by id, and sends clicks
 * on the cancel text to the activity's onViewClicked; reset nulls those fields again. inject must
 * run before the fields are used, as the activity's ButterKnife.inject call in onCreate does.
 */
package com.sj33333.partybuild.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.sj33333.partybuild.R;

public class SearchVillageActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.sj33333.partybuild.activity.SearchVillageActivity target, Object source) {
        View view;
        // Each lookup is required, so a view missing from the layout fails here, and the quoted
        // string names the field or method in that failure.
        view = finder.findRequiredView(source, R.id.toolbar_activity_search_village, "field 'toolbar'");
        target.toolbar = (android.support.v7.widget.Toolbar) view;
        view = finder.findRequiredView(source, R.id.edit_activity_search_village, "field 'edit'");
        target.edit = (com.chaychan.viewlib.PowerfulEditText) view;
        view = finder.findRequiredView(source, R.id.recyclerView_activity_search_village, "field 'recyclerView'");
        target.recyclerView = (android.support.v7.widget.RecyclerView) view;
        view = finder.findRequiredView(source, R.id.text_activity_search_village_cancel, "method 'onViewClicked'");
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View p0
                    ) {
                        target.onViewClicked();
                    }
                });
    }

    public static void reset(com.sj33333.partybuild.activity.SearchVillageActivity target) {
        target.toolbar = null;
        target.edit = null;
        target.recyclerView = null;
    }
}
