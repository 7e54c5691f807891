/*
 * A TextView preset to left gravity, the common_tx_d size in pixels, and a two-state text color:
 * common_color_2 when disabled and common_color_1 otherwise. All three constructors end in init.
 */
package com.syrenor.calendar.clean.view.textview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import com.syrenor.calendar.clean.R;

public class CommonMainTextView extends AppCompatTextView {

    public CommonMainTextView(Context context) {
        this(context, null);
    }

    public CommonMainTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonMainTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setGravity(Gravity.LEFT);
        // The dimension is already in pixels, so the pixel unit avoids scaling it a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.common_tx_d));


        int[] colors = new int[]{getResources().getColor(R.color.common_color_2), getResources().getColor(R.color.common_color_1)};
        // The first matching state set wins; the negated attribute matches "not enabled", and the
        // set holding 0 matches any state, so it must stay last as the fallback.
        int[][] states = new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{0}};

        setTextColor(new ColorStateList(states, colors));

    }


}
