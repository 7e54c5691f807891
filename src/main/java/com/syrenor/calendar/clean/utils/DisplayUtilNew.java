package com.syrenor.calendar.clean.utils;

import android.content.Context;
import android.content.res.Resources;

public class DisplayUtilNew {

    /**
     * Uses the system display density, so no Context is needed.
     */
    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
