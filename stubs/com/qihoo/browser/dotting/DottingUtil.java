// Stand-in for the host's event (dotting) class, which CleanDotting reaches by reflection through
// the host's class loader. No host and no statistics server are here: each event is only logged
// locally, as com.belvetix.log.StatAgent does.
package com.qihoo.browser.dotting;

import com.belvetix.print.BLog;

import java.util.Map;

public class DottingUtil {
    private static final String TAG = "DottingUtil";

    public static void onEvent(String name) {
        BLog.i(TAG, "onEvent " + name);
    }

    public static void onEvent(String name, Map<String, String> params) {
        BLog.i(TAG, "onEvent " + name + " " + params);
    }

    public static void onError(String tag, String msg) {
        BLog.i(TAG, "onError " + tag + " " + msg);
    }

    public static void traceLog(String msg) {
        BLog.i(TAG, "traceLog " + msg);
    }
}
