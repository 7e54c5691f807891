package com.dratetor.cleancore.plugins;

import android.content.Context;

import com.dratetor.cleansdk.sdk.utils.SharedPrefUtils;

/**
 * Engine-side preferences, kept in the SDK's default file (pref_clean_main) so that the SDK
 * helpers and the UI read what the engine writes, e.g. "clear_trashclear_status".
 */
public class MobilesafeSharePref {
    private static final MobilesafeSharePref sInstance = new MobilesafeSharePref();

    public static MobilesafeSharePref getInstance() {
        return sInstance;
    }

    public long getLong(Context context, String key, long def) {
        return SharedPrefUtils.getLong(context, key, def);
    }

    public void setLong(Context context, String key, long value) {
        SharedPrefUtils.setLong(context, key, value);
    }
}
