/*
 * Wraps the top bar inside a given content view, exposing its back button, title, right button and
 * radio group as public fields that ButterKnife fills.
 */
package com.dordanix.yuerduo.activity.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dordanix.yuerduo.R;

import butterknife.Bind;
import butterknife.ButterKnife;

/**
 * 主顶部的topbar 封装的组件
 */
public class TopBar {
	@Bind(R.id.bt_back)
	public ImageButton bt_back;
	
	@Bind(R.id.topBar_title)
	public TextView topBar_title;

	@Bind(R.id.right_button)
	public TextView right_button;
	
	@Bind(R.id.contactsRadioGroup)
	public ViewGroup contactsRadioGroup;
	
	/**
	 * All four fields stay null until this bind call completes.
	 */
	public TopBar(View contentView) {
		ButterKnife.bind(this, contentView);
	}
}
