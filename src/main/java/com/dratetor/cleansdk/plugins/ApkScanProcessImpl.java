package com.dratetor.cleansdk.plugins;

import android.content.Context;

import com.dratetor.cleancore.opti.utils.TrashClearUtils;

/**
 * The app's apk reader for the scan: reads the apk in the app's own process.
 */
public class ApkScanProcessImpl implements IApkScanProcess {
    private final Context mContext;

    public ApkScanProcessImpl(Context context) {
        mContext = context;
    }

    @Override
    public void create() {
    }

    @Override
    public ApkInfo scanApk(String path) {
        return TrashClearUtils.getApkInfo(mContext, path);
    }

    @Override
    public void destroy() {
    }
}
