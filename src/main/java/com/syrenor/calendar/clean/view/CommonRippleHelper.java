/*
 * The owning view hands its touch events to onRippleTouch and its draw calls to onRippleDraw. On
 * ACTION_DOWN an animator grows mRadius from 0 to the distance to the farthest corner over 300 ms,
 * invalidating the view on each frame. performClick only sets a flag, and the animator's end
 * listener then calls the view's performClick. clearRipple cancels the animator, resets the radius
 * and drops any waiting click.
 */
package com.syrenor.calendar.clean.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a touch ripple for its view: a translucent circle that grows from the touch point. A click
 * that comes while the ripple grows is held back until the ripple ends.
 */
public class CommonRippleHelper {

    private static final int DURATION = 300;

    private final View mView;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private float mX, mY, mRadius;
    private boolean mEnabled = true;
    private boolean mPendingClick;

    public CommonRippleHelper(View view) {
        mView = view;
        mPaint.setColor(0x1F000000);
    }

    public void onRippleTouch(MotionEvent event) {
        if (!mEnabled || event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return;
        }
        // Stops an earlier ripple first. cancel fires that ripple's end listener, but
        // mPendingClick is already false by then, so no stale click runs.
        clearRipple();
        mX = event.getX();
        mY = event.getY();
        // Growing to the farthest corner covers the whole view: a touch at (10, 20) in a 100x50
        // view gives hypot(90, 30), about 94.9.
        float maxRadius = (float) Math.hypot(Math.max(mX, mView.getWidth() - mX), Math.max(mY, mView.getHeight() - mY));
        mAnimator = ValueAnimator.ofFloat(0, maxRadius).setDuration(DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRadius = (float) animation.getAnimatedValue();
                mView.invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mRadius = 0;
                mView.invalidate();
                // The flag is cleared before performClick, so a click that sets it again waits for
                // the next ripple instead of repeating here.
                if (mPendingClick) {
                    mPendingClick = false;
                    mView.performClick();
                }
            }
        });
        mAnimator.start();
    }

    public void onRippleDraw(Canvas canvas) {
        if (mRadius > 0) {
            canvas.drawCircle(mX, mY, mRadius, mPaint);
        }
    }

    public boolean isDrawRippleDrawing() {
        return mAnimator != null && mAnimator.isRunning();
    }

    /** The view's click runs when the ripple ends. */
    public void performClick() {
        mPendingClick = true;
    }

    public void disableRipple() {
        mEnabled = false;
        clearRipple();
    }

    public void releaseRipple() {
        clearRipple();
        mAnimator = null;
    }

    /** Stops the ripple at once; a held-back click is dropped. */
    public void clearRipple() {
        mPendingClick = false;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mRadius = 0;
        mView.invalidate();
    }
}
