/*
 * Enables or disables a component of the calling app, named by class within the context's own
 * package, through PackageManager with DONT_KILL_APP so the running process is kept.
 */
package com.velredor.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class ComponentUtils {

    public static boolean enableOrDisableService(Context context, boolean enable, String className) {
        // False only when an exception is thrown; a null PackageManager skips the change yet still
        // returns true.
        boolean ret = true;
        try {
            PackageManager pm = context.getPackageManager();
            ComponentName cn = new ComponentName(context.getPackageName(), className);
            if (pm != null) {
                pm.setComponentEnabledSetting(cn,
                        enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            }
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }
}
