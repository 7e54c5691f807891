package com.dratetor.cleancore.plugins;

import android.content.Context;

import com.dratetor.cleancore.opti.utils.TrashClearUtils;
import com.dratetor.cleansdk.plugins.ApkInfo;

/**
 * Reads the package info of APK files found by the scan, in the calling process.
 */
public class ApkScanProcess {
    private final Context mContext;

    public ApkScanProcess(Context context) {
        mContext = context;
    }

    public void create() {
    }

    public ApkInfo scanApk(String path) {
        return TrashClearUtils.getApkInfo(mContext, path);
    }

    public void destroy() {
    }
}
