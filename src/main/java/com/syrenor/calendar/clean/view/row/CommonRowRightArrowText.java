/*
 * A horizontal row tail made of a summary text, a badge that starts hidden, and a loading icon
 * built around the right-arrow drawable, added in that order. The text setters style the text
 * view. The IAttachBadgeView methods forward to the badge view, and setBadgeShown also sets the
 * badge's visibility here. setLoading forwards to the loading icon, and the constructor calls it
 * with false so the row starts in the not-loading state.
 */
package com.syrenor.calendar.clean.view.row;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.syrenor.calendar.clean.R;
import com.syrenor.calendar.clean.utils.CommonUtils;
import com.syrenor.calendar.clean.view.CommonLoadingIcon;
import com.syrenor.calendar.clean.view.IAttachBadgeView;
import com.syrenor.calendar.clean.view.textview.CommonBadgeView;
import com.syrenor.calendar.clean.view.textview.CommonSummaryTextView;

public class CommonRowRightArrowText extends LinearLayout implements IAttachBadgeView {

    private CommonSummaryTextView mTextView;
    private CommonLoadingIcon mLoadingView;
    private CommonBadgeView mBadgeView;
    private Drawable mArrowDrawable;

    public CommonRowRightArrowText(Context context) {
        this(context, null);
    }

    /**
     * Also the constructor used for XML inflation; there is no three-argument form.
     */
    public CommonRowRightArrowText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mArrowDrawable = getResources().getDrawable(R.drawable.v5_common_icon_right_arrow);

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mTextView = new CommonSummaryTextView(context);
        mLoadingView = new CommonLoadingIcon(context, mArrowDrawable);
        mBadgeView = new CommonBadgeView(context);
        mBadgeView.setVisibility(GONE);
        addView(mTextView);
        addView(mBadgeView);
        addView(mLoadingView);

        // addView has already given the text view default LinearLayout params, so this is
        // non-null; the 6 dp right margin keeps the text off the badge.
        LinearLayout.LayoutParams params = (LayoutParams) mTextView.getLayoutParams();
        params.rightMargin = CommonUtils.dip2px(context, 6);

        setLoading(false);
    }

    public void setLoading(boolean loading) {
        mLoadingView.setLoading(loading);
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
        // The content description follows the text so accessibility services read the same words.
        mTextView.setContentDescription(text);
    }

    public void setTextColor(int color) {
        mTextView.setTextColor(color);
    }

    public void setTextSize(float size) {
        // The size is taken as raw pixels, not sp.
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * 文本是否可见
     *
     * @param visible 是否可见
     */
    public void setTextVisible(boolean visible) {
        mTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTextBackgroundResource(int resId) {
        // A zero id removes the background and also zeroes the text padding; a non-zero id leaves
        // the padding as it is.
        if (resId == 0) {
            mTextView.setPadding(0, 0, 0, 0);
        }
        mTextView.setBackgroundResource(resId);
        // Gravity is centred on every call, including when the background is cleared.
        mTextView.setGravity(Gravity.CENTER);
        requestLayout();
    }
    @Override
    public void setBadgeContent(String content) {
        mBadgeView.setBadgeContent(content);
    }

    @Override
    public void setBadgeShown(boolean show){
        mBadgeView.setBadgeShown(show);
        // The badge's own setBadgeShown already sets its visibility; this line sets it again to
        // the same value.
        mBadgeView.setVisibility(show?VISIBLE : GONE);
    }

    @Override
    public void setBadgeColor(@ColorRes int colorRes) {
        // The resource id is resolved to a color value here, since the badge view stores a color
        // int.
        mBadgeView.setBadgeColor(getResources().getColor(colorRes));
    }

    @Override
    public boolean isBadgeShown() {
        // isShown is also false while any ancestor is hidden or the view is detached, so this can
        // be false even when the badge itself is VISIBLE.
        return mBadgeView.isShown();
    }

}
