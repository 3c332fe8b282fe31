/*
 * Binds the views of SwitchAreaActivity's layout to its fields and wires up clicks, then clears
 * those fields again on reset. inject finds each view in source by id and casts it to the field's
 * type. For the search image and the confirm button it also installs a listener that passes the
 * clicked view to the activity's onClick.
 */
package com.sj33333.partybuild.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sj33333.partybuild.R;
import com.sj33333.partybuild.WheelView;

public class SwitchAreaActivity$$ViewInjector
{
	/**
	 * findRequiredView throws when an id is missing from source, and its description string names
	 * the field in that error. target is final so the click listeners can capture it.
	 */
	public static void inject(ButterKnife.Finder finder, final SwitchAreaActivity target, Object source)
	{
		View view;
		view = finder.findRequiredView(source, R.id.toolbar_switch_area,
				"field 'toolbar'");
		target.toolbar = (Toolbar) view;
		view = finder.findRequiredView(source, R.id.et_search,
				"field 'etSearch'");
		target.etSearch = (EditText) view;
		view = finder.findRequiredView(source, R.id.iv_search_bg,
				"field 'ivSearchBg' and method 'onClick'");
		target.ivSearchBg = (ImageView) view;

		// 设置监听
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View p0)
			{
				target.onClick(p0);
			}

		});
		view = finder.findRequiredView(source, R.id.tv_location_name,
				"field 'textView'");
		target.textView = (TextView) view;
		view = finder.findRequiredView(source, R.id.main_wv1,
				"field 'wheelView1'");
		target.wheelView1 = (WheelView) view;
		view = finder.findRequiredView(source, R.id.main_wv2,
				"field 'wheelView2'");
		target.wheelView2 = (WheelView) view;
		view = finder.findRequiredView(source, R.id.main_wv3,
				"field 'wheelView3'");
		target.wheelView3 = (WheelView) view;
		view = finder.findRequiredView(source, R.id.btn_confirm_area,
				"field 'btnConfirmArea' and method 'onClick'");
		target.btnConfirmArea = (TextView) view;

		// 设置监听
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View p0)
			{
				target.onClick(p0);
			}

		});
	}

	/**
	 * Sets every injected field back to null, so the activity stops holding the views once it is
	 * unbound.
	 */
	public static void reset(SwitchAreaActivity target)
	{
		target.toolbar = null;
		target.etSearch = null;
		target.ivSearchBg = null;
		target.textView = null;
		target.wheelView1 = null;
		target.wheelView2 = null;
		target.wheelView3 = null;
		target.btnConfirmArea = null;
	}

}
