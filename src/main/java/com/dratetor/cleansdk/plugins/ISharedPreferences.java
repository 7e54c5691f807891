/*
 * Host-supplied preference stores, tried by ClearSDKUtils.getSharedPreferences before its context
 * fallback.
 */
package com.dratetor.cleansdk.plugins;

import android.content.SharedPreferences;

public interface ISharedPreferences {
    SharedPreferences getSharedPreferences(String name);

    SharedPreferences getDefaultSharedPreferences();
}
