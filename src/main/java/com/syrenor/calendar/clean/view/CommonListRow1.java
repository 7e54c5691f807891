/*
 * Builds the row in code instead of from a layout: an icon, a vertical title-and-summary block
 * that takes all leftover width, a status text, and a FrameLayout slot for the right view. The
 * summary and the status start GONE and are shown only when given non-empty text, so a bare row
 * shows just icon, title and right view. setRightView empties that slot and puts the new view in,
 * so there is one right view at a time. The F3 row subclass swaps in an arrow text there.
 */
package com.syrenor.calendar.clean.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrenor.calendar.clean.R;
import com.syrenor.calendar.clean.utils.UIUtils;

/**
 * A list row: left icon, title with an optional summary below it, a status text and a right view
 * (an image unless setRightView replaces it).
 */
public class CommonListRow1 extends LinearLayout {

    protected ImageView mImageIcon;
    protected TextView mTxtTitle;
    protected TextView mTxtSummary;
    protected TextView mTxtStatus;
    protected ImageView mImageRight;
    private LinearLayout mMiddle;
    private FrameLayout mRightLayout;

    public CommonListRow1(Context context) {
        // No attributes are passed, so the look comes only from the code in the two-argument
        // constructor.
        this(context, (AttributeSet) null);
    }

    public CommonListRow1(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Sets 16dp side padding and a 56dp minimum height; setHeight later changes only that
        // minimum, so taller content still makes the row grow.
        int padding = UIUtils.dip2px(context, 16);
        setPadding(padding, 0, padding, 0);
        setMinimumHeight(UIUtils.dip2px(context, 56));

        mImageIcon = new ImageView(context);
        addView(mImageIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mMiddle = new LinearLayout(context);
        mMiddle.setOrientation(VERTICAL);
        mTxtTitle = new TextView(context);
        // Fixed ids let other code find the title and the summary with findViewById.
        mTxtTitle.setId(R.id.common_tv_title);
        mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTxtSummary = new TextView(context);
        mTxtSummary.setId(R.id.common_tv_summary);
        mTxtSummary.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mTxtSummary.setVisibility(GONE);
        mMiddle.addView(mTxtTitle);
        mMiddle.addView(mTxtSummary);
        // Width 0 with weight 1 gives the title block whatever width is left once the icon, status
        // and right view are measured, which pushes those to the two ends.
        addView(mMiddle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mTxtStatus = new TextView(context);
        mTxtStatus.setVisibility(GONE);
        addView(mTxtStatus);

        mRightLayout = new FrameLayout(context);
        mImageRight = new ImageView(context);
        mRightLayout.addView(mImageRight);
        addView(mRightLayout);
    }

    public CommonListRow1(Context context, Drawable leftIcon, String title, String subTitle, Drawable rightIcon) {
        // Runs the two-argument constructor first, so every child view exists before it is filled.
        this(context);
        mImageIcon.setImageDrawable(leftIcon);
        setTitleText(title);
        mTxtSummary.setText(subTitle);
        mTxtSummary.setVisibility(TextUtils.isEmpty(subTitle) ? GONE : VISIBLE);
        mImageRight.setImageDrawable(rightIcon);
    }

    /** Gap in px between the left icon and the title block. */
    public void setMarginLeftMiddle(int margin) {
        ((LayoutParams) mMiddle.getLayoutParams()).leftMargin = margin;
        // Changing a field of the layout params does not trigger a layout by itself; requestLayout
        // makes the new margin take effect.
        requestLayout();
    }

    public void setHeight(int height) {
        setMinimumHeight(height);
    }

    public void setStatusText(String text) {
        mTxtStatus.setText(text);
        mTxtStatus.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setTitleText(String text) {
        mTxtTitle.setText(text);
    }

    /** Replaces whatever is at the right end of the row. */
    public void setRightView(View view) {
        // Removing the old view first keeps the slot to one child, whether that was the default
        // image or an earlier replacement.
        mRightLayout.removeAllViews();
        mRightLayout.addView(view);
    }

    public ImageView getImageIcon() {
        return mImageIcon;
    }

    public ImageView getImageRight() {
        return mImageRight;
    }

    public TextView getTitleView() {
        return mTxtTitle;
    }

    public void setRowPadding(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
    }

    public void setImageIcon(int resId) {
        mImageIcon.setImageResource(resId);
    }
}
