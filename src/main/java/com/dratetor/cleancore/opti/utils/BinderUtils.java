/*
 * Static facade that hands PackageManager queries and label loading to a pluggable IPmCallback
 * held in sPmCallback. Each method passes its arguments through and returns the callback's result
 * unchanged. sPmCallback must be assigned before any call; while it is null, every method throws
 * NullPointerException.
 */
package com.dratetor.cleancore.opti.utils;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class BinderUtils {
    /**
     * Must be set before any method below is used; nothing here assigns it.
     */
    public static IPmCallback sPmCallback;
    
    public static final int LABEL_MAX_LENGTH = 64;

    /** @see android.content.pm.PackageManager#getInstalledApplications **/
    public static final List<ApplicationInfo> getInstalledApplications(PackageManager pm, int flags) {
        return sPmCallback.getInstalledApplications(pm, flags);
    }

    public static final List<PackageInfo> getInstalledPackages(PackageManager pm, int flags) {
        return sPmCallback.getInstalledPackages(pm, flags);
    }

    public static final PackageInfo getPackageInfo(PackageManager pm, String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        // NameNotFoundException thrown by the callback reaches the caller.
        return sPmCallback.getPackageInfo(pm, packageName, flags);
    }

    public static final List<ResolveInfo> queryBroadcastReceivers(PackageManager pm, Intent intent,
            int flags) {
        return sPmCallback.queryBroadcastReceivers(pm, intent, flags);
    }

    public static final List<ResolveInfo> queryIntentActivities(PackageManager pm, Intent intent,
            int flags) {
        return sPmCallback.queryIntentActivities(pm, intent, flags);
    }

    /**
     * The overload is chosen by the argument's static type. ApplicationInfo and ComponentInfo both
     * extend PackageItemInfo, so a variable declared ApplicationInfo reaches this overload, while
     * the same object held as PackageItemInfo goes to the next one.
     */
    public static final CharSequence loadPmLabel(PackageManager pm, ApplicationInfo info) {
        return sPmCallback.loadPmLabel(pm, info);
    }

    public static final CharSequence loadPmLabel(PackageManager pm, PackageItemInfo info) {
        return sPmCallback.loadPmLabel(pm, info);
    }

    public static final CharSequence loadPmLabel(PackageManager pm, ComponentInfo info) {
        return sPmCallback.loadPmLabel(pm, info);
    }

    public static final CharSequence loadPmLabel(PackageManager pm, ResolveInfo info) {
        return sPmCallback.loadPmLabel(pm, info);
    }

    /**
     * Implementations supply the real PackageManager calls; each method matches a facade method
     * one for one.
     */
    public static interface IPmCallback {
        public List<ApplicationInfo> getInstalledApplications(PackageManager pm, int flags);

        public List<PackageInfo> getInstalledPackages(PackageManager pm, int flags);

        public PackageInfo getPackageInfo(PackageManager pm, String packageName, int flags)
                throws PackageManager.NameNotFoundException;

        public List<ResolveInfo> queryBroadcastReceivers(PackageManager pm, Intent intent, int flags);

        public List<ResolveInfo> queryIntentActivities(PackageManager pm, Intent intent, int flags);

        public CharSequence loadPmLabel(PackageManager pm, ApplicationInfo info);

        public CharSequence loadPmLabel(PackageManager pm, PackageItemInfo info);

        public CharSequence loadPmLabel(PackageManager pm, ComponentInfo info);

        public CharSequence loadPmLabel(PackageManager pm, ResolveInfo info);

    }
}
