/*
 * Shows the cleaning screen of the trash cleaner. After the layout is inflated, the child views
 * are bound once. Attaching the view to a window starts two looping rotations, a spinning ring and
 * a swinging sweep arm. showClearingView records whether it is counting bytes or items, then
 * counts the displayed figure down to zero over one second. When that countdown ends,
 * showClearedView writes the result text, stops the loops, hides the progress panel and calls
 * waterAndFinishAnim. That method fades in the finish views over three seconds while a water image
 * scrolls across, and a checkmark pops in during the last 300 ms.
 */
package com.syrenor.calendar.clean.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrenor.calendar.clean.R;
import com.syrenor.calendar.clean.trashclear.view.ITrashClearView;
import com.syrenor.calendar.clean.utils.DisplayUtilNew;
import com.syrenor.calendar.clean.utils.SysOptUtils;
import com.dratetor.cleansdk.trashclear.TrashInfo;

import java.util.HashMap;
import java.util.List;

/**
 * Of the ITrashClearView callbacks, only showClearingView and showClearedView have bodies; the
 * rest are empty.
 */
public class ClearRootView extends RelativeLayout implements ITrashClearView {
    public static String TAG="ClearRootView";
    private ImageView cleanCircle;

    private ImageView clearBtn;
    private ImageView sweepView;
    private TextView cleanText;
    private ImageView mWaterImageView;
    private RelativeLayout mRlCleanResult;
    private ImageView mCleanFinishCircle = null;
    private CardView mCleanFinishcarView = null;

    private ImageView mIvIcon1;
    private ImageView mIvIcon2;
    private ImageView mIvIcon3;
    private View clean_bg_4 = null;
    private View clean_bg_4_2 = null;


    private ImageView mFinishOk = null;
    /**
     * Water image geometry in dp, used to compute the scroll offsets in waterAndFinishAnim.
     */
    private static int waterHeight = 198;
    private static int waterWidth = 360;
    private static int waterParentSize = 180;

    private TextView mScanClearText = null;
    /**
     * Holds a byte count when mIsClearSize is true and an item count otherwise; setSize and
     * showClearedView read it according to that flag.
     */
    private long selectSize = 0;
    private boolean mIsClearSize = true;
    private ObjectAnimator mRotionAnim = null;
    private ObjectAnimator mSweepAnim = null;

    public ClearRootView(Context context) {
        this(context,null);
    }

    public ClearRootView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ClearRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every other method uses these fields, so the view must be inflated from a layout that
        // contains all of these ids.
        initViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs after onFinishInflate has bound the views, so the fields used by startCleaningAnim
        // are set.
        startCleaningAnim();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the infinite animators so they do not keep running once the view is off screen.
        cancelCleaningAnim();
        super.onDetachedFromWindow();
    }

    private void cancelCleaningAnim() {
        if (mRotionAnim != null) {
            mRotionAnim.cancel();
            mRotionAnim = null;
        }
        if (mSweepAnim != null) {
            mSweepAnim.cancel();
            mSweepAnim = null;
        }
    }

    public void startCleaningAnim() {
        // Cancelling first keeps repeated calls from stacking several looping animators on the
        // same views.
        cancelCleaningAnim();
        mCleanFinishcarView.setVisibility(View.GONE);
        mCleanFinishCircle.setVisibility(View.GONE);
        mFinishOk.setVisibility(View.GONE);
        mRlCleanResult.setVisibility(View.VISIBLE);
        cleanCircle.setVisibility(VISIBLE);

        ObjectAnimator rotionAnim = ObjectAnimator.ofFloat(cleanCircle, "rotation", 0f, 360f);
        mRotionAnim = rotionAnim;
        rotionAnim.setInterpolator(new LinearInterpolator());
        // The ring makes one full linear turn every 1300 ms and repeats until
        // cancelCleaningAnim runs.
        rotionAnim.setDuration(1300);
        rotionAnim.setRepeatMode(ObjectAnimator.RESTART);
        rotionAnim.setRepeatCount(ObjectAnimator.INFINITE);
        rotionAnim.start();


        sweepView.setVisibility(VISIBLE);

        // Keyframes 0, 30, 0, -30, 0 over 1300 ms give four linear swings of about 325 ms each.
        ObjectAnimator sweepAnim = ObjectAnimator.ofFloat(sweepView, "rotation", 0f, 30f, 0, -30f, 0f);
        mSweepAnim = sweepAnim;
        sweepAnim.setInterpolator(new LinearInterpolator());
        sweepAnim.setDuration(1300);
        sweepAnim.setRepeatMode(ObjectAnimator.RESTART);
        sweepAnim.setRepeatCount(ObjectAnimator.INFINITE);
        sweepAnim.start();
    }

    private void setSize( float size) {
        // Byte mode joins the two strings from SysOptUtils.getFormatSizeSource; count mode
        // truncates the value and uses "item" for 0 or 1, as in "0 item".
        if(mIsClearSize){
            String[] strings=SysOptUtils.getFormatSizeSource((long) size);
            cleanText.setText(strings[0]+strings[1]);
        }else
            cleanText.setText((size<=1? (int)size+" item":(int)size+" items"));
    }
    private void startClearTextAnim(long size1) {
        // Counts down from size1 to 0 over 1000 ms, pushing each frame through setSize;
        // onAnimationEnd then switches to the finished view.
        ValueAnimator animator = ValueAnimator.ofFloat(size1,0f);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                setSize(value);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }
            @Override
            public void onAnimationEnd(Animator animation) {
                showClearedView();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    public void initViews() {
        cleanCircle = (ImageView) findViewById(R.id.clear_scan);
        clearBtn = (ImageView) findViewById(R.id.clear_btn);
        sweepView = (ImageView) findViewById(R.id.sweep_view);
        cleanText = (TextView) findViewById(R.id.sweep_text);
        mRlCleanResult = (RelativeLayout) findViewById(R.id.rl_clean_result);
        mCleanFinishCircle = (ImageView) findViewById(R.id.clear_finish_circle);
        mWaterImageView = (ImageView) findViewById(R.id.water_wave);
        mCleanFinishcarView = (CardView) findViewById(R.id.clear_card_view);
        mFinishOk = (ImageView) findViewById(R.id.clear_finish_ok);
        mIvIcon1 = (ImageView) findViewById(R.id.iv_icon_1);
        mIvIcon2 = (ImageView) findViewById(R.id.iv_icon_2);
        mIvIcon3 = (ImageView) findViewById(R.id.iv_icon_3);
        mScanClearText = (TextView) findViewById(R.id.scan_clean_text2);
        clean_bg_4 = findViewById(R.id.clean_bg_4);
        clean_bg_4_2 = findViewById(R.id.clean_bg_4_2);
    }

    @Override
    public void finishActivity() {

    }

    @Override
    public void hideScanStopDialog() {

    }

    @Override
    public void notifyDataSetChanged() {

    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public void showClearCheckedTotalSelected(long trashSize, long i, String junkSize2, long clearJunk, long junkSize) {

    }

    @Override
    public void showClearDialog(List<TrashInfo> trashInfos, HashMap<Integer, String> paths, long kb) {

    }

    @Override
    public void showClearingView(List<TrashInfo> trashInfos, long size, long fileCount, int pathCount) {
        // Bytes take priority over paths; if both are zero, the mode and selectSize keep their
        // previous values, initially byte mode with 0.
        if(size>0){
            mIsClearSize=true;
            selectSize=size;
        }else if(pathCount>0){
            mIsClearSize=false;
            selectSize=pathCount;
        }
        // Defers the first text update and the countdown to a later message on the calling
        // thread's looper.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                setSize(selectSize);
                startClearTextAnim(selectSize);
            }
        });
    }

    @Override
    public void showClearedView() {
        String result;
        // The final text uses the stored selectSize, not the animated value, so it shows the full
        // amount cleaned.
        if(mIsClearSize) {
            String[] strings=SysOptUtils.getFormatSizeSource(selectSize);
            mScanClearText.setText(getResources().getString(R.string.clean_finish_junk,strings[0]+strings[1]));
        }else{
            // Only exactly 1 gives "1 item"; 0 gives "0 items", which differs from the countdown
            // text in setSize.
            if(selectSize==1){
                result="1 item";
            }else{
                result=(int)selectSize+" items";
            }
            mScanClearText.setText(getResources().getString(R.string.clean_finish_items,result));
        }
        // Stops both loops before the panels are swapped so no rotation keeps running behind the
        // result.
        cancelCleaningAnim();
        cleanCircle.setVisibility(GONE);
        mRlCleanResult.setVisibility(GONE);


        // Alpha is zeroed before the views become visible so they fade in instead of flashing
        // fully opaque.
        mCleanFinishCircle.setAlpha(0f);
        mCleanFinishcarView.setAlpha(0f);
        mIvIcon1.setAlpha(0f);
        mIvIcon2.setAlpha(0f);
        mIvIcon3.setAlpha(0f);


        mCleanFinishCircle.setVisibility(VISIBLE);
        mCleanFinishcarView.setVisibility(VISIBLE);

        mIvIcon1.setVisibility(VISIBLE);
        mIvIcon2.setVisibility(VISIBLE);
        mIvIcon3.setVisibility(VISIBLE);
        waterAndFinishAnim();
    }

    public void waterAndFinishAnim() {
        //低版本隐藏水波，改用静态背景
        if(Build.VERSION.SDK_INT<=19){
            mCleanFinishcarView.setVisibility(View.INVISIBLE);
            mWaterImageView.setVisibility(View.INVISIBLE);
            clean_bg_4.setVisibility(View.VISIBLE);
            clean_bg_4_2.setVisibility(View.VISIBLE);
        }

        //水波动画
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(3000);

        // The offset is x = 270 − 360·f dp and y = −189 + 198·f dp, since (360+180)/2 = 270 and
        // (198+180)/2 = 189 use integer division. It moves from (270, −189) to (−90, 9).
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {//为动画添加更新监听
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {//监听动画数值的变化在这个方法中处理，其中animation.getAnimatedFraction()可以获取动画执行的进度(返回值是一个0-1的小数，取决于设置的Interpolator)
                //水球动画移动
                mWaterImageView.scrollTo(DisplayUtilNew.dp2px((waterWidth + waterParentSize) / 2 - waterWidth * animation.getAnimatedFraction()), DisplayUtilNew.dp2px(-(waterHeight + waterParentSize) / 2 + waterHeight * animation.getAnimatedFraction()));
                //改变Alpha
                mIvIcon1.setAlpha(animation.getAnimatedFraction());
                mIvIcon2.setAlpha(animation.getAnimatedFraction());
                mIvIcon3.setAlpha(animation.getAnimatedFraction());
                mCleanFinishCircle.setAlpha(animation.getAnimatedFraction());
                mCleanFinishcarView.setAlpha(animation.getAnimatedFraction());
                if(Build.VERSION.SDK_INT<=19) {
                    clean_bg_4.setAlpha(animation.getAnimatedFraction());
                    clean_bg_4_2.setAlpha(animation.getAnimatedFraction());
                }
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Snaps the water to its starting offset (270, −189) dp before the first update
                // frame.
                mWaterImageView.scrollTo(DisplayUtilNew.dp2px((waterWidth + waterParentSize) / 2), DisplayUtilNew.dp2px(-(waterHeight + waterParentSize) / 2));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Pins the water at (−90, 9) dp, the same position as fraction 1.
                mWaterImageView.scrollTo(DisplayUtilNew.dp2px((-waterWidth + waterParentSize) / 2), DisplayUtilNew.dp2px((waterHeight - waterParentSize) / 2));
            }
        });
        animator.start();

        //打勾动画
        AnimatorSet set = new AnimatorSet();

        // The checkmark grows to 1.3 and back while fading in, all over 300 ms.
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(mFinishOk, "scaleX", 1f, 1.3f, 1f);
        scaleXAnim.setDuration(300);

        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(mFinishOk, "scaleY", 1f, 1.3f, 1f);
        scaleYAnim.setDuration(300);

        ObjectAnimator scaleAlpha = ObjectAnimator.ofFloat(mFinishOk, "alpha", 0f, 1f);
        scaleAlpha.setDuration(300);
        scaleAlpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The checkmark is made visible only when its fade starts, so it stays hidden
                // during the start delay.
                mFinishOk.setVisibility(View.VISIBLE);
            }
        });

        set.playTogether(scaleXAnim, scaleYAnim, scaleAlpha);
        // A 2700 ms delay plus 300 ms makes the checkmark finish together with the 3000 ms water
        // animation.
        set.setStartDelay(2700);
        set.start();
    }

    /**
     * Empty, like the remaining callbacks below.
     */
    @Override
    public void showScannedView(boolean scanStoped) {

    }

    @Override
    public void showScanningView() {

    }

    @Override
    public void showSensitiveToast(CharSequence charSequence) {

    }

    @Override
    public void updateCheckedAndTotal(long checkedSize, long clearJunk, String junkSize2) {

    }

    @Override
    public void updateScanProgress(int progress) {
    }

    @Override
    public void showOneKeySize(long size, long[] kb) {

    }
}
