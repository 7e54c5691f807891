/*
 * Answers BinderUtils.IPmCallback by calling the given PackageManager directly. Each query passes
 * its result and any exception straight through. The four label loaders differ only in the info
 * type, and every label goes through cut.
 */
package com.dratetor.cleancore.opti.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * BinderUtils.IPmCallback over the plain PackageManager calls of this process.
 */
public class PmCallbackImpl implements BinderUtils.IPmCallback {
    /** The calls take the PackageManager as an argument, so the context is not needed. */
    public PmCallbackImpl(Context context) {
    }

    @Override
    public List<ApplicationInfo> getInstalledApplications(PackageManager pm, int flags) {
        return pm.getInstalledApplications(flags);
    }

    @Override
    public List<PackageInfo> getInstalledPackages(PackageManager pm, int flags) {
        return pm.getInstalledPackages(flags);
    }

    @Override
    public PackageInfo getPackageInfo(PackageManager pm, String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        // A NameNotFoundException for an unknown package reaches the caller unchanged.
        return pm.getPackageInfo(packageName, flags);
    }

    @Override
    public List<ResolveInfo> queryBroadcastReceivers(PackageManager pm, Intent intent, int flags) {
        return pm.queryBroadcastReceivers(intent, flags);
    }

    @Override
    public List<ResolveInfo> queryIntentActivities(PackageManager pm, Intent intent, int flags) {
        return pm.queryIntentActivities(intent, flags);
    }

    @Override
    public CharSequence loadPmLabel(PackageManager pm, ApplicationInfo info) {
        // Each overload calls loadLabel on its own info type, so the label is resolved as that
        // type defines it before being cut.
        return cut(info.loadLabel(pm));
    }

    @Override
    public CharSequence loadPmLabel(PackageManager pm, PackageItemInfo info) {
        return cut(info.loadLabel(pm));
    }

    @Override
    public CharSequence loadPmLabel(PackageManager pm, ComponentInfo info) {
        return cut(info.loadLabel(pm));
    }

    @Override
    public CharSequence loadPmLabel(PackageManager pm, ResolveInfo info) {
        return cut(info.loadLabel(pm));
    }

    /** Labels are kept to BinderUtils.LABEL_MAX_LENGTH characters. */
    private static CharSequence cut(CharSequence label) {
        // A null label is returned as null. A label longer than LABEL_MAX_LENGTH keeps its first
        // LABEL_MAX_LENGTH characters, so one that is 5 characters over the limit loses its last
        // 5.
        return label != null && label.length() > BinderUtils.LABEL_MAX_LENGTH
                ? label.subSequence(0, BinderUtils.LABEL_MAX_LENGTH) : label;
    }
}
