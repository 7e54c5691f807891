/*
 * A compact check box made of a horizontal layout that holds one ImageView, whose image shows the
 * checked, half-checked, enabled and pressed state. The constructor reads the checked, enabled and
 * clickable attributes, builds the drawable tables and then calls refreshView to pick the first
 * image. A click goes through onClick, toggle and setChecked. setChecked clears the half-checked
 * state, redraws, and calls the listener only when the checked value actually changes. Every state
 * setter ends in refreshView, so the image and content description always follow the fields.
 */
package com.syrenor.calendar.clean.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syrenor.calendar.clean.R;
import com.syrenor.calendar.clean.utils.CommonUIUtils;

public class CommonCheckBox1 extends LinearLayout implements ICustomCheckBox, View.OnClickListener {

	private boolean mChecked;
	private boolean mHalfChecked;
	private ImageView mImgButton;
	private Drawable[] mButtonDrawables;
	private int[] mHalfCheckDrawables;
	private OnCheckChangedListener mListener;
	private boolean mDefineEnabled = true;

	public CommonCheckBox1(Context context) {
		this(context, null);
	}

	public CommonCheckBox1(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);

		String checked = CommonUIUtils.getValueFromAttrs(context, attrs,
				"checked");
		// Only the exact text "true" checks the box, so a missing attribute leaves it unchecked.
		if (!TextUtils.isEmpty(checked) && checked.equals("true")) {
			mChecked = true;
		}
		String enabled = CommonUIUtils.getValueFromAttrs(context, attrs,
				"enabled");
		if (!TextUtils.isEmpty(enabled) && enabled.equals("false")) {
			mDefineEnabled = false;
		}

		String clickable = CommonUIUtils.getValueFromAttrs(context, attrs,
				"clickable");
		// A missing clickable attribute counts as clickable.
		if (TextUtils.isEmpty(clickable) || clickable.equals("true")) {
			setOnClickListener(this);
		}

		LayoutParams vParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mImgButton = new ImageView(context);
		mImgButton.setLayoutParams(vParams);
		addView(mImgButton);

		// The six slots are indexed by state: 0 checked/enabled, 1 unchecked/enabled, 2
		// checked/disabled, 3 unchecked/disabled, 4 checked/pressed and 5 unchecked/pressed.
		// setPressed and refreshView depend on this order.
		mButtonDrawables = new Drawable[] {

		getResources().getDrawable(R.drawable.checkbox_active),
				getResources().getDrawable(R.drawable.checkbox_unactive),
				getResources().getDrawable(R.drawable.common_icon_lock),
				getResources().getDrawable(R.drawable.common_icon_lock),
				getResources().getDrawable(R.drawable.checkbox_active),
				getResources().getDrawable(R.drawable.checkbox_unactive)
		};
		// Slot 0 is used when the box is enabled and slot 1 when it is disabled.
		mHalfCheckDrawables = new int[] {
				R.drawable.common_checkbox1_halfchecked,
				R.drawable.common_checkbox1_halfchecked, };
		setEnabled(mDefineEnabled);
		refreshView();
		// This runs after setOnClickListener(this), so the listener stays registered but the view
		// is not clickable. Clickability comes back through setCheckBoxVisibility or another
		// setOnClickListener call.
		setClickable(false);
	}

	protected void setButtonDrawables(Drawable[] drawbles) {
		// A replacement array must have exactly six entries in the slot order above. Anything else
		// is ignored without an error.
		if (drawbles == null || drawbles.length != mButtonDrawables.length) {
			return;
		}
		mButtonDrawables = drawbles;
		refreshView();
	}

	/**
	 * 设置半选中时按钮的背景
	 */
	protected void setHalfCheckButtonDrawables(int[] drawbles) {
		// The array must have two entries, for enabled and disabled. Any other length is ignored.
		if (drawbles == null || drawbles.length != mHalfCheckDrawables.length) {
			return;
		}
		mHalfCheckDrawables = drawbles;
		refreshView();
	}

	@Override
	public void setPressed(boolean pressed) {
		// The pressed image is set after the super call, so it replaces whatever the
		// drawable-state refresh chose. The choice uses mChecked alone, so a half-checked box
		// shows slot 4 or 5 while it is pressed.
		super.setPressed(pressed);
		if (pressed) {
			if (isEnabled())
				mImgButton
						.setImageDrawable(mChecked ? mButtonDrawables[4]
								: mButtonDrawables[5]);
		} else {
			if (isEnabled())
				mImgButton
						.setImageDrawable(mChecked ? mButtonDrawables[0]
								: mButtonDrawables[1]);
		}
	}

	@Override
	public void setOnCheckedChangedListener(OnCheckChangedListener listener) {
		mListener = listener;
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	@Override
	public void refreshDrawableState() {
		super.refreshDrawableState();
		refreshView();
	}

	protected void refreshView() {
		// Half-checked takes priority over checked. For example, when mHalfChecked is true and the
		// box is disabled, it shows half-check slot 1 whatever mChecked holds.
		if (isEnabled()) {
			if (mHalfChecked) {
				mImgButton.setImageResource(mHalfCheckDrawables[0]);
			} else {
				mImgButton
						.setImageDrawable(mChecked ? mButtonDrawables[0]
								: mButtonDrawables[1]);
			}
		} else {
			if (mHalfChecked) {
				mImgButton.setImageResource(mHalfCheckDrawables[1]);
			} else {
				mImgButton
						.setImageDrawable(mChecked ? mButtonDrawables[2]
								: mButtonDrawables[3]);
			}
		}
		setDescription(getContext(), mImgButton);
	}

	public void setDescription(Context ctx, ImageView imageview) {
		// The description follows mChecked only, so a half-checked box is announced as selected or
		// unselected.
		imageview.setContentDescription(ctx
				.getString(mChecked ? R.string.common_selected
						: R.string.common_unselected));
	}

	public void setHalfChecked(boolean half) {
		mHalfChecked = half;
		refreshView();
	}

	@Override
	public void setChecked(boolean checked) {
		// The half-checked state is cleared even when the checked value does not change. The early
		// return still redraws, so that clearing becomes visible.
		mHalfChecked = false;
		if (mChecked == checked) {
			refreshView();
			return;
		}
		mChecked = checked;
		refreshView();

		if (mListener != null) {
			mListener.onCheckChanged(this, mChecked);
		}
	}

	/**
	 * 切换checkbox的选中状态,但不通知监听器
	 */
	public void setCheckedWithoutNotify(boolean checked) {
		mHalfChecked = false;
		if (mChecked == checked) {
			refreshView();
			return;
		}
		mChecked = checked;
		refreshView();
	}

	/** 是否半选中 */
	public boolean isHalfChecked() {
		return mHalfChecked;
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void onClick(View v) {
		// The guard makes the view toggle only for clicks on itself, not for other views that
		// share this listener.
		if (v == this)
			toggle();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		refreshView();
	}

	public void setCheckBoxVisibility(int visibility) {
		mImgButton.setVisibility(visibility);
		// Only the image is hidden here, and the layout keeps its space. Clicks are turned off
		// together with the image.
		if (visibility == View.INVISIBLE || visibility == View.GONE) {
			setClickable(false);
		} else {
			setClickable(true);
		}
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// Passing null also makes the view non-clickable.
		setClickable(l != null);
		super.setOnClickListener(l);
	}
}
