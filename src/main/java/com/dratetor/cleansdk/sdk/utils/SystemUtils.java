package com.dratetor.cleansdk.sdk.utils;

import android.content.pm.PackageManager;

import com.dratetor.cleancore.opti.utils.SysClearUtils;

/**
 * App information for the SDK side; the work is done by the engine's SysClearUtils.
 */
public class SystemUtils {

    public static String getAppName(String pkg, PackageManager pm) {
        return SysClearUtils.getAppName(pkg, pm);
    }

    public static boolean isSystemApp(String pkg, PackageManager pm) {
        return SysClearUtils.isSystemApp(pkg, pm);
    }
}
