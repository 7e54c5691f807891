package com.dratetor.plugin.clear;

import android.content.Context;

import com.dratetor.cleansdk.plugins.INativeFuncs;
import com.dratetor.sdk.nativefunction.NativeFuncsUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The clear module of the app: holds the application context and the switches the engine reads.
 * Entry.getModule sets the context once at application start.
 */
public class ClearModule {
    private static final ClearModule sInstance = new ClearModule();

    /** The app is not installed as a system app. */
    public static boolean isSystemApp = false;
    public static boolean sAppSystemCacheScanOPti = false;
    public static boolean sAppSystemCacheSwitch = true;
    public static boolean sEmptyFolderSwitch = true;
    /** Off: apk files and careful big files inside app folders are kept when their folder is cleared. */
    public static boolean sIsDeleteAll = false;
    public static boolean sScanSystemBak = true;
    public static boolean sThumbnailSwitch = true;
    /** Null: the device id is read by ClearSDKEnv. */
    public static String sUniqueId = null;
    /** The app deletes through the SDK's clear task. */
    public static boolean sUseSDKDelete = true;
    /** Option "special_clear": "0" turns the big file scan by video rules off, as the one-key scan does. */
    private static boolean sSpecialClear = true;

    public Context mContext;
    private final Set<String> mInstallSrcSet = new HashSet<String>();

    public static ClearModule getInstance() {
        return sInstance;
    }

    public Context getContext() {
        return mContext;
    }

    public INativeFuncs getNativeFuncsImpl() {
        return NativeFuncsUtil.getInstance(mContext);
    }

    /** Rule files are read through V5FileUtils' locked, timestamped copies. */
    public boolean isV5UpdateSwitch() {
        return true;
    }

    public void setOption(String key, String value) {
        if ("special_clear".equals(key)) {
            sSpecialClear = !"0".equals(value);
        }
    }

    /** Packages that found apk files were downloaded by. */
    public synchronized void addInstallSrc(String pkg) {
        mInstallSrcSet.add(pkg);
    }

    /** The app sets no sdcard paths; callers fall back to the primary external storage. */
    public static ArrayList<String> getSetSdcardPathList() {
        return null;
    }

    public static boolean isScanAliasBigFile() {
        return sSpecialClear;
    }

    public static boolean isScanSystemTrash() {
        return true;
    }

    /** Locale of the rule files, e.g. "zh_CN" or "en_US". */
    public static String getLangLocale() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    /** Locale whose rule files are used when none exist for getLangLocale(). */
    public static String getLangLocaleDefault() {
        return "en_US";
    }
}
