/*
 * An icon that switches between a rotating loading image and a completion image. Its measured size
 * is forced to the intrinsic size of the checkbox_active drawable, so it lines up with the check
 * boxes.
 */
package com.syrenor.calendar.clean.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.syrenor.calendar.clean.R;

/** 通用加载动画 */
public class CommonLoadingIcon extends AppCompatImageView {

	private Drawable mLoadingDrawable;// 加载控件
	private Drawable mCompleteDrawable;// 完成图标
	private int mWidth;
	private int mHeight;

	public CommonLoadingIcon(Context context) {
		this(context, (AttributeSet) null);
	}

	public CommonLoadingIcon(Context context, AttributeSet attrs) {
		super(context, attrs);

		// These drawables are loaded once per view. setLoading switches between them and does not
		// reload them.
		mLoadingDrawable = getResources().getDrawable(R.drawable.common_v5_loading_icon);
		mCompleteDrawable = getResources().getDrawable(R.drawable.common_icon_list_ok);

		Drawable checkBox = getResources().getDrawable(R.drawable.checkbox_active);
		// A drawable without an intrinsic size returns -1, and onMeasure then skips the size
		// override.
		mHeight = checkBox.getIntrinsicHeight();
		mWidth = checkBox.getIntrinsicWidth();
	}

	public CommonLoadingIcon(Context context, Drawable complete) {
		this(context, (AttributeSet) null);
		// This runs after the two-argument constructor, so the supplied drawable replaces the
		// default completion icon.
		this.mCompleteDrawable = complete;
	}

	/**
	 * @param loading
	 *            当为false时将加载控件隐藏并显示完成图标
	 */
	public void setLoading(boolean loading) {
		if (loading) {
			setImageDrawable(mLoadingDrawable);
			// The animation is loaded and started again on every call with true, so calling it
			// repeatedly restarts the rotation.
			Animation loadingAni = AnimationUtils.loadAnimation(getContext(), R.anim.common_loading_rotate);
			startAnimation(loadingAni);
		} else {
			// The animation is cleared before the image is swapped, so the completion icon is
			// never shown rotating.
			clearAnimation();
			setImageDrawable(mCompleteDrawable);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// The size is replaced but each measure mode is kept. For example, a 48 by 48
		// checkbox_active turns an EXACTLY 300 width spec into EXACTLY 48.
		if (mWidth > 0 && mHeight > 0) {
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(mWidth, widthMode);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(mHeight, heightMode);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public Drawable getLoadingDrawable() {
		return mLoadingDrawable;
	}

}
