/*
 * Abstracts how SharedPreferences are obtained, with separate ordinary and multi methods;
 * Global.initUtils supplies the implementation.
 */
package com.velredor.utils.external;

import android.content.Context;
import android.content.SharedPreferences;

public interface ISharePreference {
    SharedPreferences getSharedPreferences(Context context, String name, int mode);
    SharedPreferences getMultiSharedPreferences(Context context, String name, int mode);
}
