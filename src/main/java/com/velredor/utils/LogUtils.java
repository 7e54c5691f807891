package com.velredor.utils;

import android.content.Intent;
import android.os.SystemClock;

import com.belvetix.print.BLog;
import com.belvetix.print.LogLevel;

/**
 * Log helper of the velredor utils; everything goes through BLog.
 */
public class LogUtils {
    private static final String TAG = "LogUtils";

    /**
     * Elapsed-realtime base taken when this class is first used.
     */
    public static final long START_TIME = SystemClock.elapsedRealtime();

    public static boolean isDebug() {
        return BLog.logEnable(LogLevel.DEBUG);
    }

    public static void d(String tag, String msg) {
        BLog.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        BLog.d(tag, tr, msg);
    }

    public static void e(String tag, String msg) {
        BLog.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        BLog.e(tag, tr, msg);
    }

    public static void w(String tag, String msg) {
        BLog.w(tag, msg);
    }

    public static void safeCheck(boolean condition) {
        safeCheck(condition, "");
    }

    /**
     * A failed check is logged at ERROR with the caller's stack.
     */
    public static void safeCheck(boolean condition, String msg) {
        if (!condition) {
            BLog.e(TAG, new Throwable(), "safeCheck failed " + msg);
        }
    }

    public static String intentToString(Intent intent) {
        return intent == null ? "null" : intent + " extras=" + intent.getExtras();
    }
}
