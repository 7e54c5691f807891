/*
 * Reads and writes string and long values in the single preferences file "pref_clean_main", which
 * it obtains through ClearSDKUtils.getSharedPreferences. Getters return the given default when the
 * key is absent.
 */
package com.dratetor.cleansdk.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared preferences utility.
 *
 */
public class SharedPrefUtils {

    public static final String SHARED_PREF_DEFAULT_FILE_NAME = "pref_clean_main";

    /**
     * get string preferences
     */
    public static String getString(Context context, String key, String defaultValue) {
        return ClearSDKUtils.getSharedPreferences(context, SHARED_PREF_DEFAULT_FILE_NAME).getString(key, defaultValue);
    }

    /**
     * set string preferences
     */
    public static void setString(Context context, String key, String value) {
        SharedPreferences prefs = ClearSDKUtils.getSharedPreferences(context, SHARED_PREF_DEFAULT_FILE_NAME);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit() writes synchronously on the calling thread; its boolean success result is
        // ignored.
        editor.commit();
    }

    /**
     * get long preferences
     */
    public static long getLong(Context context, String key,
                               long defaultValue) {
        // Throws ClassCastException if the key holds a non-long value.
        return ClearSDKUtils.getSharedPreferences(context, SHARED_PREF_DEFAULT_FILE_NAME).getLong(key, defaultValue);
    }

    public static void setLong(Context context, String key, long value) {

        SharedPreferences prefs = ClearSDKUtils.getSharedPreferences(context, SHARED_PREF_DEFAULT_FILE_NAME);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        // Same synchronous commit as setString, with its result likewise discarded.
        editor.commit();
    }
}
