/*
 * A LinearLayout that passes every dispatched touch event and every onDraw pass to a
 * CommonRippleHelper bound to this view. While the helper reports that a ripple is being drawn,
 * the helper also takes over clicks.
 */
package com.syrenor.calendar.clean.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class CommonRippleLinearLayout extends LinearLayout {

    private final CommonRippleHelper mRippleHelper;

    public CommonRippleLinearLayout(Context context) {
        this(context, null);
    }

    public CommonRippleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A LinearLayout with no background skips onDraw by default, so without this line the
        // helper's draw call would never run.
        setWillNotDraw(false);
        mRippleHelper = new CommonRippleHelper(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The helper sees each event before the children do. The return value is still that of the
        // normal dispatch, so the helper never consumes a touch.
        mRippleHelper.onRippleTouch(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The helper paints first, so anything super.onDraw paints lands on top of it.
        mRippleHelper.onRippleDraw(canvas);
        super.onDraw(canvas);
    }

    @Override
    public boolean performClick() {
        // While a ripple is in progress, the click goes to the helper and is reported as handled.
        // Any listener reached through super.performClick is not called on this path.
        if (mRippleHelper.isDrawRippleDrawing()) {
            mRippleHelper.performClick();
            return true;
        } else {
            return super.performClick();
        }
    }

    public void disableRipple() {
        mRippleHelper.disableRipple();
    }

    public void releaseRipple() {
        mRippleHelper.releaseRipple();
    }
}
