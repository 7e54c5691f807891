/*
 * A list row built on CommonListRow1 with a tighter middle margin and a fixed row height. Every
 * constructor runs the parent setup first and then initView.
 */
package com.syrenor.calendar.clean.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.syrenor.calendar.clean.R;
import com.syrenor.calendar.clean.utils.CommonUIUtils;

/** 右边多一个状态的列表行 */
public class CommonListRow10 extends CommonListRow1 {
	public CommonListRow10(Context context) {
		super(context);
		initView(context);
	}

	public CommonListRow10(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	protected void initView(Context context) {
		// The 6 dp margin is converted to pixels for the current screen density.
		setMarginLeftMiddle(CommonUIUtils.dip2px(context, 6));
		setHeight((int) getResources().getDimension(
				R.dimen.common_list_row_height_2));
	}

	public CommonListRow10(
			Context context,
			Drawable leftIcon,
			String title,
			String status,
			Drawable rightIcon) {
		// don't support subTitle
		super(context, leftIcon, title, "", rightIcon);
		setStatusText(status);
		initView(context);
	}
}
