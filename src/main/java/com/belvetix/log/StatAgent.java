package com.belvetix.log;

import android.content.Context;

import com.belvetix.print.BLog;

/**
 * Statistics events; no statistics server is connected, so each event is only logged locally.
 */
public class StatAgent {
    private static final String TAG = "StatAgent";

    public static void onEvent(Context context, String event) {
        BLog.i(TAG, "onEvent " + event);
    }
}
