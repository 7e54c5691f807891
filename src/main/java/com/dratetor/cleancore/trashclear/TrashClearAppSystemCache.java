/*
 * Clears the app-system-cache items the user picked. For every selected, non-whitelisted item with
 * a package, it asks PackageManager through reflection to drop the internal cache, then deletes
 * <device>/Android/data/<pkg>/cache on each device given to the constructor. The keep list is read
 * once per clear() from a line file in the app's files dir and turned, per device, into lowercased
 * absolute paths passed to deleteFolderFile as exclusions. saveKeepCachePath and
 * mergeAndSaveKeepCachePath write that same file, so their changes apply from the next clear().
 * Progress ticks count only the items that pass the filter, which is why getClearCount uses the
 * same test.
 */
package com.dratetor.cleancore.trashclear;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dratetor.cleancore.opti.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 清理应用系统缓存(322)：内部缓存通过系统接口删除(需要系统权限)，
 * 外部缓存删除各存储设备上的android/data/<pkg>/cache，保留用户要求保留的子路径
 */
public class TrashClearAppSystemCache extends BaseTrashClearTask {
    // "android/data/"的长度，保留路径以<pkg>/cache/...的形式保存
    public static final int ANDROID_DATA_PATH_PRE_LEN = "android/data/".length();
    /**
     * Name of the keep-list file under getFilesDir(); read by getKeepCachePath and written by both
     * save methods.
     */
    private static final String KEEP_CACHE_FILE = "o_c_k_c";

    /**
     * Storage roots to search; when null the external part is skipped and only the internal cache
     * is cleared.
     */
    private final ArrayList<String> mDevices;

    public TrashClearAppSystemCache(Context context, ArrayList<String> devices) {
        super(context);
        mDevices = devices;
    }

    @Override
    public void clear(List<TrashInfoDex> list) {
        onStart();
        // Read once, before the loop, so a save made while clearing does not change this run.
        List<String> keepPaths = getKeepCachePath(mContext);
        int index = 0;
        // Example: three items with one unselected give total 2, and progress goes 1/2 then 2/2; a
        // cancelled run stops early and never reaches total.
        int total = getClearCount(list);
        for (TrashInfoDex info : list) {
            if (isCancelled()) {
                break;
            }
            // Must stay the same test as getClearCount, or index and total no longer agree.
            if (!info.isSelected || info.isInWhiteList || info.packageName == null) {
                continue;
            }
            deleteInternalCache(info.packageName);
            if (mDevices != null) {
                for (String device : mDevices) {
                    // dataPath ends with a separator, so a keep entry of the form <pkg>/cache/...
                    // joins directly; lowercasing with Locale.US avoids locale-specific case rules
                    // such as the Turkish dotless i.
                    String dataPath = device + File.separator + "Android" + File.separator + "data" + File.separator;
                    List<String> exclude = new ArrayList<String>();
                    for (String keep : keepPaths) {
                        exclude.add((dataPath + keep).toLowerCase(Locale.US));
                    }
                    deleteFolderFile(dataPath + info.packageName + File.separator + "cache", true, 0, true, info,
                            false, false, 0, 0, exclude, false);
                }
            }
            onProgressUpdate(++index, total, info);
        }
        // Result 0 means cancelled, 1 means the loop ran to the end.
        onFinished(isCancelled() ? 0 : 1);
    }

    /**
     * The items clear() works on, each with one progress tick: selected, not whitelisted and with
     * a package.
     */
    static int getClearCount(List<TrashInfoDex> list) {
        int count = 0;
        for (TrashInfoDex info : list) {
            if (info.isSelected && !info.isInWhiteList && info.packageName != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Calls the hidden deleteApplicationCacheFiles(String, IPackageDataObserver) with no observer;
     * if the class or method is missing or the call throws, the Throwable is swallowed and the
     * external cache is still deleted.
     */
    private void deleteInternalCache(String pkg) {
        try {
            Class<?> observer = Class.forName("android.content.pm.IPackageDataObserver");
            PackageManager.class.getMethod("deleteApplicationCacheFiles", String.class, observer)
                    .invoke(mContext.getPackageManager(), pkg, null);
        } catch (Throwable e) {
        }
    }

    private static List<String> getKeepCachePath(Context context) {
        List<String> lines = FileUtils.getFileLines(new File(context.getFilesDir(), KEEP_CACHE_FILE).getAbsolutePath());
        // A null result from FileUtils becomes an empty list, so clear() needs no null check.
        return lines == null ? new ArrayList<String>() : lines;
    }

    public static void saveKeepCachePath(Context context, ArrayList<String> paths) {
        FileUtils.writeFile(new File(context.getFilesDir(), KEEP_CACHE_FILE).getAbsolutePath(), paths);
    }

    /**
     * Example: the file holds [a, b] and paths is [b, c, c]; the result is [a, b, c], since each
     * path is checked against entries added earlier in this call too; duplicates already in the
     * file remain.
     */
    public static void mergeAndSaveKeepCachePath(Context context, List<String> paths) {
        ArrayList<String> all = new ArrayList<String>(getKeepCachePath(context));
        for (String path : paths) {
            if (!all.contains(path)) {
                all.add(path);
            }
        }
        saveKeepCachePath(context, all);
    }
}
