/*
 * General helpers for the clean engine: writing, copying and reading files, timestamp side files
 * paired with bundled assets, reading /proc/meminfo, and guarded system calls. Many methods
 * forward to another class. Several others catch every failure and return null, false, 0 or a
 * default instead of throwing. setFileTimestamp and resetFile share one naming rule: a file's
 * timestamp lives beside it in the app's files directory, named as the file name plus the
 * .timestamp suffix.
 */
package com.dratetor.cleancore.opti.utils;

import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.dratetor.cleancore.http.HttpClientSession;
import com.dratetor.cleancore.plugins.MobilesafeClearDexUtils;
import com.dratetor.cleancore.update.V5FileUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * General helpers of the clean engine. Most members hand the work to the class that already does it.
 */
public class Utils {

    /**
     * setFileTimestamp and resetFile both build the side-file name as name + this suffix, so the
     * two must stay in step.
     */
    private static final String TIMESTAMP_EXT = ".timestamp";

    /** Context.getSystemService, null on failure. */
    public static Object getSystemService(Context context, String name) {
        try {
            return context.getSystemService(name);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * With append false the file is overwritten; with append true the text is added at the end.
     * The stream is closed in finally even when the write throws, and the IOException still
     * reaches the caller.
     */
    public static void writeFile(File file, String content, boolean append) throws IOException {
        FileOutputStream fos = new FileOutputStream(file, append);
        try {
            fos.write(content.getBytes("UTF-8"));
        } finally {
            closeSilent(fos);
        }
    }

    /** Root of the primary external storage, or null when it is not mounted. */
    public static String getSDPathBySDKApi() {
        return StorageDeviceUtils.isExternalStorageMounted()
                ? Environment.getExternalStorageDirectory().getAbsolutePath() : null;
    }

    public static InputStream getDESDecryptInputStream(InputStream in, String key) {
        return MobilesafeClearDexUtils.getDESDecryptInputStream(in, key);
    }

    /** All lines of the reader, which is closed afterwards; null on a read error. */
    public static List<String> parseConfigFile(Reader reader) {
        BufferedReader br = new BufferedReader(reader);
        try {
            List<String> lines = new ArrayList<String>();
            String line;
            while ((line = br.readLine()) != null) {
                lines.add(line);
            }
            return lines;
        } catch (Exception e) {
            // A read failure throws away the lines already read, so callers get null rather than a
            // partial list.
            return null;
        } finally {
            closeSilent(br);
        }
    }

    public static boolean checkUsageStatsPermission(Context context) {
        try {
            AppOpsManager aom = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // Checks the usage-stats op for this app's own uid. Only MODE_ALLOWED counts, so any
            // other mode gives false, and so does any exception, such as a missing service.
            return aom.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                    context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
        } catch (Throwable e) {
            return false;
        }
    }

    public static ArrayList<String> getInternalAndExternalSDPath(Context context) {
        return MobilesafeClearDexUtils.getInternalAndExternalSDPath(context);
    }

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static void closeSilent(Closeable c) {
        com.velredor.utils.plugin.Utils.safeClose(c);
    }

    /** The newest copy of a config file, without the cross-process lock V5FileUtils takes. */
    public static InputStream openLatestInputFile(Context context, String name) {
        return V5FileUtils.openLatestInputFileImpl(context, name);
    }

    public static boolean makeSurePathExists(String path) {
        File dir = new File(path);
        // This is true when the path is already a directory or mkdirs creates it together with its
        // parents. A regular file at the path makes mkdirs fail, so the result is false.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static String getMD5(String s) {
        return com.velredor.utils.plugin.Utils.getMd5(s);
    }

    public static Resources getApkResByRefrect(Context context, String apkPath) {
        return TrashClearUtils.getApkResByRefrect(context, apkPath);
    }

    public static boolean isPkgInstalled(Context context, String pkgName) {
        return TrashClearUtils.isPkgInstalled(context, pkgName);
    }

    public static int tranInt(String s, int def) {
        try {
            // The text is trimmed first, so " 42 " gives 42. Null, "4.2" and text outside the int
            // range all fall back to def.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static boolean copyFile(String src, String dst) {
        InputStream in = null;
        try {
            in = new FileInputStream(src);
            // The source stream is opened here and closed in finally. Any open failure or
            // exception gives false; otherwise the result of writeStreamToFile is returned.
            return com.dratetor.cleancore.cacheclear.utils.Utils.writeStreamToFile(in, new File(dst));
        } catch (Exception e) {
            return false;
        } finally {
            closeSilent(in);
        }
    }

    /** Writes files/&lt;name&gt;.timestamp as a decimal, the format getFileTimestamp reads. */
    public static void setFileTimestamp(Context context, String name, long timestamp) throws IOException {
        writeFile(new File(context.getFilesDir(), name + TIMESTAMP_EXT), String.valueOf(timestamp), false);
    }

    public static long getFileTimestamp(Context context, String name) {
        return com.dratetor.cleancore.cacheclear.utils.Utils.getFileTimestamp(context, name, null, false, 0);
    }

    public static long getBundleTimestamp(Context context, String name) {
        return com.dratetor.cleancore.cacheclear.utils.Utils.getBundleTimestamp(context, name);
    }

    /** Drops the updated copy in files/; without delete the bundled asset and its timestamp are copied back. */
    public static void resetFile(Context context, String name, boolean delete) throws IOException {
        File file = new File(context.getFilesDir(), name);
        File timestamp = new File(context.getFilesDir(), name + TIMESTAMP_EXT);
        // Both delete results are ignored, so a missing updated copy is not an error.
        file.delete();
        timestamp.delete();
        if (!delete) {
            // The data asset is copied before the timestamp asset. If the first copy throws, the
            // second is never attempted, and files/ is left without either.
            copyAssetsFile(context, name, file);
            copyAssetsFile(context, name + TIMESTAMP_EXT, timestamp);
        }
    }

    public static void copyAssetsFile(Context context, String asset, File dst) throws IOException {
        // extractAssetsFile reports failure only as false. Turning that into an IOException lets
        // resetFile pass the failure on to its caller.
        if (!com.dratetor.cleancore.cacheclear.utils.Utils.extractAssetsFile(context, asset, dst.getAbsolutePath())) {
            throw new IOException("copy asset failed: " + asset);
        }
    }

    public static boolean isWifiConnected(Context context) {
        return HttpClientSession.isWifiConnected(context);
    }

    public static String bytesToHexString(byte[] bytes) {
        return ByteConvertor.bytesToHexString(bytes);
    }

    @SuppressWarnings({"deprecation", "MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            // Any failure, including a missing permission or service, gives null instead of an
            // exception.
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Throwable e) {
            return null;
        }
    }

    @SuppressWarnings({"deprecation", "HardwareIds"})
    public static String getSerialNumber() {
        return Build.SERIAL;
    }

    public static long getMemoryTotalKb() {
        return getMemInfoKb("MemTotal:");
    }

    public static long getMemoryFreeKb() {
        long kb = getMemInfoKb("MemAvailable:");
        // MemAvailable is preferred. When that line is absent or reads 0, a second pass over
        // /proc/meminfo reads MemFree instead.
        return kb > 0 ? kb : getMemInfoKb("MemFree:");
    }

    /** Value in kB of one /proc/meminfo line, 0 when absent. */
    private static long getMemInfoKb(String key) {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            while ((line = br.readLine()) != null) {
                if (line.startsWith(key)) {
                    // Takes the first whitespace-separated token after the key, and the first
                    // matching line wins. For example, "MemTotal:    3882520 kB" gives 3882520.
                    return Long.parseLong(line.substring(key.length()).trim().split("\\s+")[0]);
                }
            }
        } catch (Exception e) {
        } finally {
            closeSilent(br);
        }
        // Reached when no line starts with the key or when parsing throws; both cases give 0.
        return 0;
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        try {
            // Failures are swallowed, so the caller cannot tell whether the receiver was
            // registered.
            context.registerReceiver(receiver, filter);
        } catch (Throwable e) {
        }
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        try {
            // Unregistering a receiver that is not registered throws inside the platform call;
            // that exception is swallowed here.
            context.unregisterReceiver(receiver);
        } catch (Throwable e) {
        }
    }
}
