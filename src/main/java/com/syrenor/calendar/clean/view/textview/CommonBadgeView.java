/*
 * A TextView that draws a badge, with its background chosen by how many characters
 * CommonUtils.getWordCount counts in the text: a rounded-rectangle drawable for two or more, a
 * circle for one, and a 6 dp dot when there are none. The background is rebuilt only from
 * onSizeChanged, through resetBadgeDrawable. setBadgeContent normalizes the text before setting it
 * and, if the view had been shrunk to a dot, restores the size saved by setPureCircle. mIsDot,
 * mSavedWidth and mSavedHeight are the state those two methods share. The badge color is read only
 * when a background is built, so setBadgeColor shows at the next rebuild.
 */
package com.syrenor.calendar.clean.view.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;

import com.syrenor.calendar.clean.utils.CommonUIUtils;
import com.syrenor.calendar.clean.utils.CommonUtils;
import com.syrenor.calendar.clean.view.CircleRectDrawable;
import com.syrenor.calendar.clean.view.IAttachBadgeView;

public class CommonBadgeView extends AppCompatTextView implements IAttachBadgeView {
    private Paint mPaint;
    /**
     * In dp; init scales it by screen density into mShadowRadius.
     */
    private static final float SHADOW_RADIUS = 3.5f;

    private int mShadowRadius;
    private int mPadding;
    private float density;

    /**
     * ARGB colors: the default badge fill and white text.
     */
    private int badgeColor = 0xffeb452e;
    private int badgeTextColor = 0xffffffff;

    /**
     * True while the layout size has been replaced by the dot size; mSavedWidth and mSavedHeight
     * then hold the size to restore.
     */
    private boolean mIsDot;
    private int mSavedWidth;
    private int mSavedHeight;

    public CommonBadgeView(Context context) {
        this(context, null);
    }

    public CommonBadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonBadgeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        setGravity(Gravity.CENTER);
        density = getContext().getResources().getDisplayMetrics().density;
        // For example, density 2 gives a 7 px shadow radius and 14 px padding on every side.
        mShadowRadius = (int) (density * SHADOW_RADIUS);
        mPadding = mShadowRadius * 2;
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        // Three quarters of the text size in pixels; for example, 9 sp at a scale of 2 is 18 px,
        // 18 - 4.5 = 13.5, truncated to 13, and half of that (6) is added to the left and right
        // padding.
        int octupleP = (int) Math.abs(getTextSize() - (getTextSize() / 4));
        setPadding((octupleP / 2) + mPadding, mPadding, (octupleP / 2) + mPadding, mPadding);
        setTextColor(badgeTextColor);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetBadgeDrawable(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * 重设badge 背景
     */
    private void resetBadgeDrawable(int w, int h) {
        // Nothing is built until the view has a real size.
        if (w <= 0 || h <= 0) {
            return;
        }
        CharSequence badgeText = getText();
        // Null or empty text becomes "", so the count below always gets a non-null string.
        badgeText = TextUtils.isEmpty(badgeText) ? "" : badgeText;

        int number = CommonUtils.getWordCount(badgeText.toString());

        if (number > 1) {
            float textSize = getTextSize();
            // The same truncated half of three quarters of the text size that init added to the
            // horizontal padding, passed as the drawable's first argument.
            int halfQuartersTile = (int) Math.abs(textSize - (textSize / 4)) / 2;
            CircleRectDrawable drawable = new CircleRectDrawable(halfQuartersTile, (int) (density * SHADOW_RADIUS));
            drawable.getPaint().setStyle(Paint.Style.FILL);
            drawable.getPaint().setTextAlign(Paint.Align.CENTER);
            drawable.getPaint().setTextSize(CommonUIUtils.sp2px(getContext(), 9));
            drawable.getPaint().setFakeBoldText(true);
            drawable.getPaint().setColor(badgeColor);
            setBackgroundDrawable(drawable);
        } else if (number == 1) {
            int twoDWidth = CommonUIUtils.dip2px(getContext(), 13);
            // The radius is 2 dp plus half of 13 dp; at density 2 that is 4 + 26 / 2 = 17 px.
            CircleDrawable circleDrawable = new CircleDrawable(CommonUtils.dip2px(getContext(), 2) + twoDWidth / 2, badgeColor);
            circleDrawable.getPaint().setTextSize(CommonUIUtils.sp2px(getContext(), 9));
            circleDrawable.getPaint().setStyle(Paint.Style.FILL);
            circleDrawable.getPaint().setTextAlign(Paint.Align.CENTER);
            circleDrawable.getPaint().setFakeBoldText(true);
            setBackgroundDrawable(circleDrawable);
        } else {
            setPureCircle();
        }
    }

    public void setPureCircle() {
        // This requires the view to already have layout params, which is the case when it is
        // reached from onSizeChanged.
        ViewGroup.LayoutParams params = getLayoutParams();
        // The real size is saved only on the first switch to a dot, so repeated calls do not
        // overwrite it with the 6 dp size.
        if (!mIsDot) {
            mSavedWidth = params.width;
            mSavedHeight = params.height;
            mIsDot = true;
        }
        params.width = CommonUtils.dip2px(getContext(), 6);
        params.height = params.width;
        setLayoutParams(params);
        // The radius is half the 6 dp side, so the circle fills the dot.
        setBackgroundDrawable(new CircleDrawable(CommonUtils.dip2px(getContext(), 6) / 2, badgeColor));
        setVisibility(VISIBLE);
    }

    private class CircleDrawable extends Drawable {

        Paint mPaint = new Paint();

        public Paint getPaint() {
            return mPaint;
        }

        private int mRadius = 0;

        public CircleDrawable(int radius, int color) {
            mPaint.setColor(color);
            mPaint.setAntiAlias(true);
            mRadius = radius;
        }

        @Override
        public void draw(Canvas canvas) {
            // These are the badge view's width and height, not the drawable's bounds, so the
            // circle is centred in the view.
            int width = getWidth();
            int height = getHeight();
            canvas.drawCircle(width / 2, height / 2, mRadius, mPaint);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            mPaint.setColorFilter(cf);
        }
    }

    @Override
    public void setBadgeContent(String content) {
        // Null becomes "", so the count and the isInteger checks get a non-null string.
        content = TextUtils.isEmpty(content) ? "" : content;

        // For example, "150" counted as two or more characters becomes "99+"; a single counted
        // character that parses as 0 becomes "" and so falls back to the dot.
        if (CommonUtils.getWordCount(content) >= 2) {
            if (CommonUtils.isInteger(content)) {
                if (Integer.valueOf(content) > 99) {
                    content = "99" + "+";
                }
            }
        } else if (CommonUtils.getWordCount(content) >= 1) {
            if (CommonUtils.isInteger(content) && Integer.valueOf(content) == 0) {
                content = "";
            }
        }
        // If the params are null, the view stays in dot mode and the saved size is kept for a
        // later call.
        if (mIsDot && !TextUtils.isEmpty(content)) {
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null) {
                params.width = mSavedWidth;
                params.height = mSavedHeight;
                setLayoutParams(params);
                mIsDot = false;
            }
        }
        // This does not rebuild the background directly; a rebuild happens when the new text
        // changes the view's size and onSizeChanged runs.
        setText(content);
    }

    @Override
    public void setBadgeShown(boolean show) {
        // Changes only visibility; the content and background are kept.
        setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public void setBadgeColor(int badgeColor) {
        // Only stored; the current background keeps its old color until resetBadgeDrawable or
        // setPureCircle builds a new one.
        this.badgeColor = badgeColor;
    }

    @Override
    public boolean isBadgeShown() {
        return isShown();
    }
}
