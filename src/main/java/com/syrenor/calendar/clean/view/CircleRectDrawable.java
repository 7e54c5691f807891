/*
 * Draws an anti-aliased rounded rectangle inset from its bounds, with corners that scale to the
 * rectangle's size. Callers style it through getPaint, and setBounds must run before draw because
 * draw reads the inset rectangle.
 */
package com.syrenor.calendar.clean.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class CircleRectDrawable extends Drawable{

    private final Paint mPaint = new Paint();
    private RectF rectF;
    private int diffWH;
    private int mRadius;

    public Paint getPaint() {
        return mPaint;
    }

    public CircleRectDrawable(int diffWH, int radius) {
        mPaint.setAntiAlias(true);
        this.diffWH=diffWH;
        mRadius=radius;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Adds a fixed 4 px vertical inset on top of mRadius; mRadius only shrinks the rectangle
        // vertically and is not the corner radius.
        int button_h=4;
        if(rectF==null){
            rectF = new RectF(left+diffWH,top+mRadius+button_h,right-diffWH,bottom-mRadius-button_h);
        }else{
            rectF.set(left+diffWH,top+mRadius+button_h,right-diffWH,bottom-mRadius-button_h);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The corner radius is 40% of the smaller of the rect's right and bottom coordinates.
        // Bounds 0,0,200,100 with diffWH 10 and radius 8 give a rect of 10,12,190,88, so the
        // radius is 88 × 0.4 = 35.2.
        float radius = (float) (rectF.bottom * 0.4);
        if(rectF.right<rectF.bottom)
            radius = (float) (rectF.right * 0.4);
        canvas.drawRoundRect(rectF, radius, radius, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter( ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reports translucent, since the rounded corners leave the edges of the bounds undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}
