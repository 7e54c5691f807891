/*
 * Loads config.ini through Utils.openLatestInputFile into IniProperties when constructed. If
 * opening or reading fails, the properties stay empty. The get and set methods act on that
 * in-memory copy. Also resolves the external data directory, caching it after the first non-null
 * result.
 */
package com.dratetor.cleancore.opti.utils;

import android.content.Context;
import android.os.Environment;

import com.dratetor.cleancore.processclear.IniProperties;

import java.io.IOException;
import java.io.InputStream;

public class AppConfig {
    private static final String TAG = "AppConfig";

    private static final String CONFIG_INI = "config.ini";

    public static final String SECT_SERVER = "update";
    public static final String KEY_HOST = "host";

    private String mCacheFolder = null;

    private final IniProperties mConfigIni = new IniProperties();
    private final Context mContext;

    public AppConfig(Context context) {
        mContext = context;
        InputStream is = null;
        try {
            is = Utils.openLatestInputFile(mContext, CONFIG_INI);
        } catch (Exception e) {
        }
        // is stays null when opening throws or finds nothing, and the properties stay empty.
        if (null != is) {
            try {
                mConfigIni.load(is);
            } catch (IOException e) {
            } finally {
                // Closed in finally whether or not loading succeeds.
                Utils.closeSilent(is);
            }
        }
    }

    public String getServerHost() {
        return "http://" + mConfigIni.getProperty(SECT_SERVER, KEY_HOST);
    }

    public void set(String key, String value) {
        mConfigIni.setProperty(key, value);
    }

    public void set(String section, String key, String value) {
        mConfigIni.setProperty(section, key, value);
    }

    public String get(String section, String key) {
        return mConfigIni.getProperty(section, key);
    }

    public String get(String key) {
        return mConfigIni.getProperty(key);
    }

    /**
     * 返回的目录是/mnt/sdcard/xxx或/storage/sdcard/xxx这种格式，不存在则创建
     */
    public String getCachedExternalDataStoreDir() {
        // Only a non-null result is kept, so a null caused by unmounted storage or a failed mkdir
        // is retried on the next call.
        if (null == mCacheFolder) {
            mCacheFolder = getExternalDataStoreDir(mContext);
        }
        return mCacheFolder;
    }

    /**
     * Returns null when storage is unmounted or the directory can't be created; otherwise the
     * absolute path, with the directory created if it was missing.
     */
    public static String getExternalDataStoreDir(Context context) {
        String extdir = null;
        if (StorageDeviceUtils.isExternalStorageMounted()) {
            extdir = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/examplevendor/exampleapp";
            if (!Utils.makeSurePathExists(extdir)) {
                return null;
            }
        }
        return extdir;
    }
}
