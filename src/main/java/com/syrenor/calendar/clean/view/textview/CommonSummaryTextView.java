/*
 * A TextView preset for summary text with the common_color_2 color and the common_tx_f size in
 * pixels, applied by init from both constructors; the size is set in pixels because the dimension
 * is already resolved, so it is not scaled twice.
 */
package com.syrenor.calendar.clean.view.textview;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.syrenor.calendar.clean.R;

/**
 * summary样式的文本
 */
public class CommonSummaryTextView extends AppCompatTextView {

    public CommonSummaryTextView(Context context) {
        this(context, null);

    }

    public CommonSummaryTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setTextColor(getResources().getColor(R.color.common_color_2));
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.common_tx_f));
    }

}
