/*
 * Converts between numbers and decimal or radix strings, returning 0 when a string is empty or
 * fails to parse.
 */
package com.velredor.utils;

import android.text.TextUtils;

public class ConvertUtils {

    public static String long2String(Long l) {
        // Unboxing means a null Long throws NullPointerException here.
        return Long.toString(l);
    }

    public static long string2Long(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                return Long.parseLong(str);
            } catch (NumberFormatException e) {
                LogUtils.safeCheck(false, e.toString());
                e.printStackTrace();
            }
        }
        // Reached both for null or empty input and after a parse failure, so both cases return 0L.
        LogUtils.safeCheck(false);
        return 0L;
    }

    public static String int2String(int i) {
        return Integer.toString(i);
    }

    public static int string2Int(String str) {
        return string2Int(str, 10);
    }

    public static int string2Int(String str, int radix) {
        int i = 0;
        if (!TextUtils.isEmpty(str)) {
            try {
                i = Integer.parseInt(str, radix);
            } catch (NumberFormatException e) {
                LogUtils.safeCheck(false, e.toString());
                e.printStackTrace();
                // When LogUtils.isDebug() is true the parse error is rethrown; otherwise i stays
                // 0, so "12a" yields 0.
                if (LogUtils.isDebug()) {
                    throw e;
                }
            }
        }
        return i;
    }

}
