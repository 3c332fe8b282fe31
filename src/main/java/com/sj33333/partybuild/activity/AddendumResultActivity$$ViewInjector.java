/*
 * Binds the activity's views on inject and clears them on reset. inject looks up each required
 * view by resource id through the finder, casts it to the type of the matching field and stores it
 * on the target. The branch text view also gets a click listener that forwards to the target's
 * onViewClicked. reset nulls the same twelve fields, so after teardown the target holds no view
 * references.
 */
package com.sj33333.partybuild.activity;

import android.view.View;

import butterknife.ButterKnife;

public class AddendumResultActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.sj33333.partybuild.activity.AddendumResultActivity target, Object source) {
        View view;
        // The description string names the field, and for the branch view also the method.
        // ButterKnife puts it in the error it throws when a required view is missing, so a wrong
        // id fails at bind time instead of leaving a null field.
        view = finder.findRequiredView(source, com.sj33333.partybuild.R.id.toolbar_addendum_result, "field 'toolbar'");
        // Each cast must match the declared field type in the activity. If a widget class changes
        // in the layout but the field does not, this line throws ClassCastException.
        target.toolbar = (android.support.v7.widget.Toolbar) view;
        view = finder.findRequiredView(source, com.sj33333.partybuild.R.id.text_addendum_phone, "field 'textPhone'");
        target.textPhone = (android.widget.TextView) view;
        view = finder.findRequiredView(source, com.sj33333.partybuild.R.id.text_addendum_branch, "field 'textBranch'");
        target.textBranch = (android.widget.TextView) view;
        view = finder.findRequiredView(source, com.sj33333.partybuild.R.id.text_addendum_name, "field 'textName'");
        target.textName = (android.widget.TextView) view;
        view = finder.findRequiredView(source, com.sj33333.partybuild.R.id.text_addendum_id, "field 'textId'");
        target.textId = (me.grantland.widget.AutofitTextView) view;
        view = finder.findRequiredView(source, com.sj33333.partybuild.R.id.ll_addendum_info, "field 'll_Info'");
        target.ll_Info = (android.widget.LinearLayout) view;
        view = finder.findRequiredView(source, com.sj33333.partybuild.R.id.edit_addendum_phone, "field 'editPhone'");
        target.editPhone = (android.widget.TextView) view;
        view = finder.findRequiredView(source, com.sj33333.partybuild.R.id.edit_addendum_branch, "field 'editBranch' and method 'onViewClicked'");
        target.editBranch = (android.widget.TextView) view;
        // The listener ignores the clicked view and calls onViewClicked on the final target
        // parameter, so the click reaches whichever activity was injected.
        view.setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View p0
                    ) {
                        target.onViewClicked();
                    }
                });
        view = finder.findRequiredView(source, com.sj33333.partybuild.R.id.edit_addendum_name, "field 'editName'");
        target.editName = (com.chaychan.viewlib.PowerfulEditText) view;
        view = finder.findRequiredView(source, com.sj33333.partybuild.R.id.edit_addendum_id, "field 'editId'");
        target.editId = (com.chaychan.viewlib.PowerfulEditText) view;
        view = finder.findRequiredView(source, com.sj33333.partybuild.R.id.ll_addendum_editor, "field 'll_Editor'");
        target.ll_Editor = (android.widget.LinearLayout) view;
        view = finder.findRequiredView(source, com.sj33333.partybuild.R.id.button_addendum_result, "field 'buttonResult'");
        target.buttonResult = (android.widget.ImageView) view;
    }

    /**
     * Only the fields are cleared; the click listener stays attached to the branch view itself.
     */
    public static void reset(com.sj33333.partybuild.activity.AddendumResultActivity target) {
        target.toolbar = null;
        target.textPhone = null;
        target.textBranch = null;
        target.textName = null;
        target.textId = null;
        target.ll_Info = null;
        target.editPhone = null;
        target.editBranch = null;
        target.editName = null;
        target.editId = null;
        target.ll_Editor = null;
        target.buttonResult = null;
    }
}
