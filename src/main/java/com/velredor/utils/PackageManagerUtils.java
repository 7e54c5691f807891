/*
 * Switches an app component, such as a receiver or service, between enabled and disabled through
 * the PackageManager. It writes the new state only when it differs from the current one, and it
 * passes DONT_KILL_APP so the change does not kill the app.
 */
package com.velredor.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 管理应用程序组件的启用与禁用
 *
 */
public class PackageManagerUtils {

    /**
     * 启用或禁用receiver与Service等的enable属性
     *
     * @param enabled       true 启用, false 禁用
     * @param componentName 目标组件
     */
    public static void setComponentEnabledSetting(Context context, boolean enabled, ComponentName componentName) {
        // Null input returns silently, and the caller gets no signal that nothing was changed.
        if (context == null || componentName == null)
            return;

        int newState = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

        // Any exception from the package manager, such as an unknown component or a missing
        // permission, is swallowed.
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                // Reading first skips a redundant write. A component never set explicitly reads as
                // COMPONENT_ENABLED_STATE_DEFAULT, which matches neither target, so it is always
                // written on the first call.
                int oldRet = pm.getComponentEnabledSetting(componentName);
                if (oldRet != newState)
                    pm.setComponentEnabledSetting(componentName, newState, PackageManager.DONT_KILL_APP);
            }
        } catch (Exception e) {
        }
    }
}
