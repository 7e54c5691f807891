/*
 * Builds a new MultiprocessSharedPreferences on the application context for the given file name
 * and mode on every call; nothing is cached here.
 */
package com.velredor.storager;

import android.content.SharedPreferences;

import com.velredor.utils.ContextUtils;

public class MultiSharedPreferencesProxy {

    public static SharedPreferences getSharedPreferences(String sharedPreferesFileName, int mode) {
        return new MultiprocessSharedPreferences(ContextUtils.getApplicationContext(), sharedPreferesFileName, mode);
    }
}
