/*
 * Drives a scanning indicator. showScanningView spins img_scan_rotate endlessly, and scanFinished
 * cancels the spin and starts a handler loop that reruns the finished-progress text animation
 * until stopAnim clears the handler. The rotation animator and the handler's runnable are the
 * shared state.
 */
package com.syrenor.calendar.clean.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syrenor.calendar.clean.R;

/**
 * the scan anim.
 */
public class ScanAnimNew extends RelativeLayout implements OnClickListener {
    private static final String TAG = "MainCleanHeaderScanAnim";
    private boolean firstEnter;
    private boolean scanFinished = false;
    private boolean cleanFinished = false;
    private Handler handler = new Handler();
    private ObjectAnimator rotation = null;
    private long animDuration = 1400;
    private ImageView rotateView;
    // Repeats the finished-progress text animation until stopAnim() is called.
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            startScanFinishedProgressTxtAnim();
            // Each pass reschedules itself after animDuration plus 5000, 1400 + 5000 = 6400 ms.
            handler.postDelayed(this, animDuration + 5000);
        }
    };

    public ScanAnimNew(Context context) {
        this(context, null);
    }

    public ScanAnimNew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanAnimNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * whether is scaning the view.
     *
     * @return whether show the scanning view
     */
    public boolean isShowScaningView() {
        if (rotation == null) {
            return false;
        }
        // True only while an animator exists and is running, so false before the first
        // showScanningView and after any cancel.
        return rotation != null && rotation.isRunning();
    }

    /**
     * show the scanning view.
     */
    public void showScanningView() {
        startScanningAnim();
        scanFinished = false;
    }

    private void startScanningAnim() {
        // Cancelling the earlier animator keeps repeated calls from stacking two rotations on one
        // view.
        if (rotation != null) {
            rotation.cancel();
        }
        // The view is looked up at each start, so img_scan_rotate must already be in this layout.
        rotation = ObjectAnimator.ofFloat(findViewById(R.id.img_scan_rotate), "rotation", 0, 360);
        rotation.setDuration(1500);
        rotation.setRepeatMode(ObjectAnimator.RESTART);
        rotation.setRepeatCount(ObjectAnimator.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.start();
    }

    /**
     * SetCenterCleanResult.
     *
     */
    public void setCenterCleanResult() {
        cleanFinished = true;
        scanFinished = false;
        stopAnim();
    }

    /**
     * cancelAnim scan.
     *
     */
    public void cancelAnim() {
        // Goes through scanFinished, so the spin stops and the repeating finished loop starts;
        // stopAnim ends that loop.
        scanFinished();
    }

    /**
     * Stops the scanning rotation and marks the scan as finished.
     *
     */
    public void scanFinished() {
        if (rotation != null) {
            rotation.cancel();
        }
        scanFinished = true;
        // Removing first keeps one loop scheduled if scanFinished runs again; post then starts the
        // first pass on the next handler turn.
        handler.removeCallbacks(runnable);
        handler.post(runnable);
    }

    /**
     * StopAnim.
     *
     */
    public void stopAnim() {
        if (handler != null) {
            handler.removeCallbacks(runnable);
            // Null clears every pending callback and message on this handler.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onClick(View v) {
    }

    private void startScanFinishedProgressTxtAnim() {
    }

    private void updateSpace() {

    }

    public void updateScanProgress(int progress) {
    }
}
