/*
 * Connects this utility layer to its host: initUtils installs a context provider in ContextUtils
 * and a SharedPreferences factory in SharePreferenceExternal, and initM2 forwards one string to
 * DeviceUtils. Call initUtils before anything reads preferences through SharePreferenceExternal,
 * which returns null until a factory is set.
 */
package com.velredor.utils.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.velredor.storager.MultiprocessSharedPreferences;
import com.velredor.storager.SharedPreferencesImpl;
import com.velredor.utils.ContextUtils;
import com.velredor.utils.DeviceUtils;
import com.velredor.utils.external.IContext;
import com.velredor.utils.external.ISharePreference;
import com.velredor.utils.external.SharePreferenceExternal;

public class Global {

    public static void initUtils() {
        // The provider calls ContextUtils.getApplicationContext on every request instead of
        // capturing a Context now, so it returns whatever ContextUtils holds at call time.
        ContextUtils.setHostContextInterface(new IContext() {
            @Override
            public Context getHostContext() {
                return ContextUtils.getApplicationContext();
            }
        });
        // Ordinary stores come from SharedPreferencesImpl and the multi variant from
        // MultiprocessSharedPreferences; name and mode pass through unchanged.
        SharePreferenceExternal.setSharePreferenceExternal(new ISharePreference() {
            @Override
            public SharedPreferences getSharedPreferences(Context context, String name, int mode) {
                return SharedPreferencesImpl.getSharedPreferences(context, name, mode);
            }

            @Override
            public SharedPreferences getMultiSharedPreferences(Context context, String name, int mode) {
                return MultiprocessSharedPreferences.getSharedPreferences(context, name, mode);
            }
        });
    }

    public static void initM2(String m2) {
        // The value is passed on unchanged, with no null or empty check.
        DeviceUtils.setIMEI2(m2);
    }
}
