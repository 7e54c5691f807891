package com.syrenor.calendar.clean.view.row;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.syrenor.calendar.clean.R;
import com.syrenor.calendar.clean.view.CommonListRow1;

/**
 * A list row with a title on the left and a text before a right arrow, with an optional bottom
 * divider.
 */
public class CommonListRowF3 extends CommonListRow1 {

    private final CommonRowRightArrowText mArrowText;
    private final Paint mDividerPaint = new Paint();
    private boolean mDividerVisible;
    private boolean mDividerLeftPadding = true;

    public CommonListRowF3(Context context) {
        super(context);
        mArrowText = new CommonRowRightArrowText(context);
        setRightView(mArrowText);
        mDividerPaint.setColor(getResources().getColor(R.color.common_bg_color_1));
        setWillNotDraw(false);
    }

    public void setText(String text) {
        setTitleText(text);
    }

    public void setLeftVisible(boolean visible) {
        getImageIcon().setVisibility(visible ? VISIBLE : GONE);
    }

    public void setArrowText(String text) {
        mArrowText.setText(text);
    }

    public void setArrowTextColor(int color) {
        mArrowText.setTextColor(color);
    }

    public void setDividerVisible(boolean visible) {
        mDividerVisible = visible;
        invalidate();
    }

    /** With padding the divider starts at the row's left padding, otherwise at its left edge. */
    public void setDividerLeftPadding(boolean padding) {
        mDividerLeftPadding = padding;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDividerVisible) {
            canvas.drawRect(mDividerLeftPadding ? getPaddingLeft() : 0, getHeight() - 1, getWidth(), getHeight(), mDividerPaint);
        }
    }
}
