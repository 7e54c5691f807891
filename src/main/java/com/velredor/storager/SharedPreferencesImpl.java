package com.velredor.storager;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesImpl {

    public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }
}
