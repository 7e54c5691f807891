/*
 * Holds one static ISharePreference and sends both lookups to it, returning null from each until
 * setSharePreferenceExternal installs one, as Global.initUtils does.
 */
package com.velredor.utils.external;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceExternal {

    private static ISharePreference mISharePreference;

    /**
     * A later call replaces the earlier provider; passing null brings back the null-returning
     * behavior.
     */
    public static void setSharePreferenceExternal(ISharePreference iSharePreference) {
        mISharePreference = iSharePreference;
    }

    public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        return mISharePreference == null ? null : mISharePreference.getSharedPreferences(context, name, mode);
    }

    public static SharedPreferences getMultiSharedPreferences(Context context, String name, int mode) {
        return mISharePreference == null ? null : mISharePreference.getMultiSharedPreferences(context, name, mode);
    }
}
