/*
 * Gets preferences for a file name and mode by passing the application context to
 * SharedPreferencesImpl, so callers need not supply a Context themselves.
 */
package com.velredor.storager;

import android.content.SharedPreferences;

import com.velredor.utils.ContextUtils;

public class SharedPreferenceProxy {
    public static SharedPreferences getSharedPreferences(String sharedPreferesFileName, int mode) {
        return SharedPreferencesImpl.getSharedPreferences(ContextUtils.getApplicationContext(), sharedPreferesFileName, mode);
    }
}
