/*
 * Binds MainActivity's seven view fields by id from a layout source through a ButterKnife Finder,
 * and reset clears the same seven fields, so both methods must list the same fields.
 */
package com.sj33333.partybuild.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.sj33333.partybuild.CustomViewPager;
import com.sj33333.partybuild.R;

public class MainActivity$$ViewInjector {
    public MainActivity$$ViewInjector() {
    }

    /**
     * Each lookup uses findRequiredView, which fails when the id is absent, and its last argument
     * names the field for that error. The cast after each lookup assumes the layout declares that
     * view type; for example, main_content must be a CustomViewPager.
     */
    public static void inject(ButterKnife.Finder finder, MainActivity target, Object source) {
        View view = finder.findRequiredView(source, R.id.main_radioButton_page, "field 'radioButtonPage'");
        target.radioButtonPage = (RadioButton)view;
        view = finder.findRequiredView(source, R.id.main_radioButton_learn, "field 'radioButtonLearn'");
        target.radioButtonLearn = (RadioButton)view;
        view = finder.findRequiredView(source, R.id.main_radioButton_activity, "field 'radioButtonActivity'");
        target.radioButtonActivity = (RadioButton)view;
        view = finder.findRequiredView(source, R.id.main_radioButton_mine, "field 'radioButtonMine'");
        target.radioButtonMine = (RadioButton)view;
        view = finder.findRequiredView(source, R.id.main_radioGroup_sj, "field 'radioGroup'");
        target.radioGroup = (RadioGroup)view;
        view = finder.findRequiredView(source, R.id.main_content, "field 'viewPager'");
        target.viewPager = (CustomViewPager)view;
        view = finder.findRequiredView(source, R.id.img_main_point, "field 'redPoint'");
        target.redPoint = (ImageView)view;
    }

    /**
     * Setting every bound field to null lets the activity drop its references to the views.
     */
    public static void reset(MainActivity target) {
        target.radioButtonPage = null;
        target.radioButtonLearn = null;
        target.radioButtonActivity = null;
        target.radioButtonMine = null;
        target.radioGroup = null;
        target.viewPager = null;
        target.redPoint = null;
    }
}
