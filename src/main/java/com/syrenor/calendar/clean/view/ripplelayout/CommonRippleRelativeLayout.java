/*
 * A RelativeLayout that shows a ripple effect through a CommonRippleHelper. Every touch event goes
 * to the helper before normal dispatch, and the helper paints in onDraw. While a ripple is
 * drawing, performClick is handed to the helper. The public clear, disable and release methods
 * forward straight to it.
 */
package com.syrenor.calendar.clean.view.ripplelayout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.syrenor.calendar.clean.view.CommonRippleHelper;

public class CommonRippleRelativeLayout extends RelativeLayout {

    private final CommonRippleHelper mRippleHelper;

    public CommonRippleRelativeLayout(Context context) {
        this(context, null);
    }

    public CommonRippleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default; without this the ripple would never be painted.
        setWillNotDraw(false);
        mRippleHelper = new CommonRippleHelper(this);
    }

    public CommonRippleRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        mRippleHelper = new CommonRippleHelper(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The helper sees every event, including those a child goes on to consume.
        mRippleHelper.onRippleTouch(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ripple is painted before super.onDraw, so the layout's own drawing lands on top of
        // it.
        mRippleHelper.onRippleDraw(canvas);
        super.onDraw(canvas);
    }

    @Override
    public boolean performClick() {
        // While a ripple is in progress, the click goes to the helper and true is returned without
        // calling super here.
        if(mRippleHelper.isDrawRippleDrawing()) {
            mRippleHelper.performClick();
            return true;
        } else {
            return super.performClick();
        }
    }

    public void clearRipple() {
        mRippleHelper.clearRipple();
    }

    public void disableRipple() {
        mRippleHelper.disableRipple();
    }

    public void releaseRipple() {
        mRippleHelper.releaseRipple();
    }
}
