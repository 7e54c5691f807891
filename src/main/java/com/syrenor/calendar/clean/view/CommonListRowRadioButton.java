/*
 * A list row with a radio button, which uses CommonCheckBox1 as its box and can only move from
 * unchecked to checked.
 */
package com.syrenor.calendar.clean.view;

import android.content.Context;
import android.util.AttributeSet;

/** 单选框 */
public class CommonListRowRadioButton extends CustomListRowCheckBox {

	public CommonListRowRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommonListRowRadioButton(Context context, String title) {
		super(context, title);
	}

	public CommonListRowRadioButton(Context context) {
		super(context);
	}

	@Override
	protected ICustomCheckBox newCheckBox(Context ctx) {
		return new CommonCheckBox1(ctx);
	}
	
	@Override
	public void toggle() {
		// Toggling an already checked row does nothing, so the row cannot turn itself off.
		if (isChecked()) {
			return;
		}
		super.toggle();
	}
}
