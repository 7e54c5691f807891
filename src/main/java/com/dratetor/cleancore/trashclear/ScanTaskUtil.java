/*
 * Builds and post-processes per-app trash entries for the cleaning scan. scanBigFolder and
 * getFileLength total the sizes listed in journal files under an entry's folder.
 * addAndroidDataCacheTrash, relying on findAndSaveKeepCacheApp, adds one entry per package whose
 * android/data cache folder exists and is neither already covered nor whitelisted. mergerScan then
 * folds entries for the same package into one parent with children. scanAppTrash runs this chain
 * for a single package: database rules, cache entries, optional path scan, merge, then whitelist
 * flags. getFolderAverage, calFolderAverage and calOneFolder estimate the typical size of a
 * subfolder by sampling a bounded number of them.
 */
package com.dratetor.cleancore.trashclear;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dratetor.cleancore.env.ClearSDKEnv;
import com.dratetor.cleancore.opti.jni.dex.JniFile;
import com.dratetor.cleancore.opti.utils.StorageDeviceUtils;
import com.dratetor.cleancore.opti.utils.SysClearUtils;
import com.dratetor.cleancore.opti.utils.TrashClearUtils;
import com.dratetor.cleansdk.JniFileInfo;
import com.dratetor.cleansdk.sdk.utils.OpLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Holder of static helpers only; the sole shared field is TAG, used for performance logging.
 */
public class ScanTaskUtil {
    private static final String TAG = ScanTaskUtil.class.getSimpleName();

    /**
     * @param data        对象
     * @param sdcardRoots 扫描路径
     */
    public static boolean scanBigFolder(TrashInfoDex data, List<String> sdcardRoots) {
        // Entries without a relative path, or flagged as uninstalled-other, are not sized from
        // journals here.
        if (TextUtils.isEmpty(data.path)) {
            return false;
        }
        if (data.isUninstalledOtherItem) {
            return false;
        }
        // 只保留最后一个存在的扫描路径的结果
        boolean journal = false;
        boolean original = false;
        boolean api = false;
        // The flags are reassigned for each existing root, so the return value reflects only the
        // last root where the folder exists, while getFileLength adds to data.size and data.count
        // for every existing root.
        for (Iterator<String> it = sdcardRoots.iterator(); it.hasNext(); ) {// 遍历所有的扫描路径
            String root = it.next();
            File file = new File(root + File.separator + data.path);// 扫描路径拼接
            if (file.exists()) {// 判断当前路径是否存在
                // Three journal locations are checked: <folder>/journal, <folder>/original/journal
                // and <folder>/api/journal; a missing one simply yields false.
                journal = getFileLength(file.getPath() + File.separator + "journal", data);
                original = getFileLength(file.getPath() + File.separator + "original"
                        + File.separator + "journal", data);
                api = getFileLength(file.getPath() + File.separator + "api"
                        + File.separator + "journal", data);
            }
        }
        return journal || original || api;
    }

    /**
     * 统计指定目录下的Cache字段的和
     *
     * @param fileName 文件(计算journal)全局路径
     * @param data     数据
     * @return true 是否需要清理
     */
    private static boolean getFileLength(String fileName, TrashInfoDex data) {
        // A missing journal is the only case that returns false and leaves data untouched; any
        // existing file marks data selected, even when it holds no CL lines.
        if (!new File(fileName).exists()) {
            return false;
        }
        long cache = 0;
        BufferedReader buffreader = null;
        int count = 0;
        try {
            buffreader = new BufferedReader(new FileReader(fileName), 1024);
            String line;
            while ((line = buffreader.readLine()) != null) {
                // Only lines starting with CL count; the text after the last space is parsed as a
                // length, e.g. a line ending in " 4096" adds 4096 to cache and one to count.
                if (line.startsWith("CL")) {
                    int tmpPosition = line.lastIndexOf(" ");
                    if (tmpPosition != -1) {
                        String tmpLength = line.substring(tmpPosition + 1);
                        cache += Long.parseLong(tmpLength);
                        count++;
                    }
                }
            }
        } catch (Exception e) {
            // If opening the file failed, nothing was read and the zero totals are applied with
            // true. A failure after opening, such as a non-numeric last token, ends the read but
            // keeps the sums gathered so far, which are applied below.
            if (buffreader == null) {
                data.size = data.size + cache;
                data.count += count;
                data.isSelected = true;
                return true;
            }
        } finally {
            if (buffreader != null) {
                try {
                    buffreader.close();
                } catch (Exception e) {
                }
            }
        }
        data.size = data.size + cache;
        data.count += count;
        data.isSelected = true;
        return true;
    }

    /**
     * 集合应用缓存
     */
    public static void addAndroidDataCacheTrash(Context context, List<String> sdcardRoots,
                                                List<TrashInfoDex> result, List<String> visibleTrashList, boolean scanCacheFile, UserTrashWBListImpl dbhelper, CloudTrashWBListImpl clouddb) {
        // Proceeds only with non-null roots and package list and at least one root; dbhelper and
        // clouddb are dereferenced without a check, so callers must pass both.
        boolean flag = sdcardRoots != null && visibleTrashList != null
                && (sdcardRoots == null || sdcardRoots.size() != 0);
        if (!flag) {
            return;
        }

        List<String> filterResult = new ArrayList<String>();// 需要进一步筛选的结果集合
        // The keep set is computed from result before the new cache entries are appended, so a
        // package whose android/data/<pkg>/cache is already covered by an existing entry is
        // skipped instead of being listed twice.
        Collection<String> tmpKeepSets = findAndSaveKeepCacheApp(context, result, sdcardRoots, scanCacheFile);
        // 第一次筛选判断是否需要添加进缓存列表
        for (String j : visibleTrashList) {
            if (tmpKeepSets.contains(j)) {
                continue;
            }

            // Packages on the caller's super whitelist or on either cloud whitelist get no cache
            // entry.
            if (dbhelper.isSDKCallerSuperPkgWhiteList(j) || clouddb.isAppTrashPkgWhitelist(j) || clouddb.isAppSysCachePkgWhitelist(j)) {
                continue;
            }

            filterResult.add(j);

        }

        final PackageManager pm = context.getPackageManager();
        List<TrashInfoDex> result_cache = new ArrayList<TrashInfoDex>();
        // New entries get consecutive ids from 15000, e.g. the first three qualifying packages get
        // 15000, 15001 and 15002; index advances only when an entry is created.
        int index = 15000;
        for (Iterator<String> it = filterResult.iterator(); it.hasNext(); ) {
            boolean found = false;
            String filename = it.next();
            // One existing cache folder on any root is enough; the entry stores the root-relative
            // path, so it is not tied to the root where it was found.
            for (String root : sdcardRoots) {
                String file_dir = "android/data" + File.separator + filename + File.separator + "cache";
                File trashFile = new File(root + File.separator + file_dir);
                if (trashFile.exists()) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                continue;
            }


            TrashInfoDex trash = new TrashInfoDex();
            trash.id = index;
            trash.desc = SysClearUtils.getAppName(filename, pm);
            trash.path = "android/data" + File.separator + filename + File.separator + "cache";
            trash.packageName = filename;
            // Type 321 is the value mergerScan groups by packageName, so these entries later fold
            // under any merged entry of the same package.
            trash.type = 321;
            trash.clearType = 2;
            trash.initChecked();
            trash.pkgList = new ArrayList<String>(2);
            trash.pkgList.add(filename);
            index++;
            result_cache.add(trash);

        }

        if (result_cache.size() > 0)
            result.addAll(result_cache);
    }

    /**
     * 找出需要保留缓存的应用，并按需保存其缓存路径
     */
    public static Collection<String> findAndSaveKeepCacheApp(Context context,
                                                             List<TrashInfoDex> result_deal, List<String> sdcardRoots, boolean scanCacheFile) {
        // tmpKeepSets gathers packages whose entries sit under their own android/data cache
        // folder; tmpKeepPaths gathers cache paths to keep, trimmed by
        // TrashClearAppSystemCache.ANDROID_DATA_PATH_PRE_LEN characters.
        HashSet<String> tmpKeepSets = new HashSet<String>();
        ArrayList<String> tmpKeepPaths = new ArrayList<String>();

        for (TrashInfoDex data : result_deal) {
            if (data.packageName == null) {
                continue;
            }
            String packageName = data.packageName;
            String cachePathName = "android/data" + File.separator + packageName + File.separator + "cache";
            // Lowercased with Locale.US so the prefix test ignores case without locale-dependent
            // letter mapping.
            String cachePathName_lower = cachePathName.toLowerCase(Locale.US);

            // For a grouped entry only its children are tested, each against the parent's package
            // prefix; the parent's own path is not checked.
            if (data.subList != null && data.subList.size() > 0) {
                for (TrashInfoDex subData : data.subList) {
                    findKeepCacheApp(context, tmpKeepSets, tmpKeepPaths, subData, cachePathName_lower, sdcardRoots);
                }
            } else {
                findKeepCacheApp(context, tmpKeepSets, tmpKeepPaths, data, cachePathName_lower, sdcardRoots);
            }
        }

        // Keep paths are persisted only on request; the package set is returned either way.
        if (scanCacheFile) {
            TrashClearAppSystemCache.saveKeepCachePath(context, tmpKeepPaths);
        }
        return tmpKeepSets;
    }

    private final static void findKeepCacheApp(Context context,
                                               HashSet<String> tmpKeepSets, ArrayList<String> tmpKeepPaths,
                                               TrashInfoDex data, String cachePathName_lower,
                                               List<String> sdcardRoots) {
        if (data.path == null) {
            return;
        }

        boolean isApplicationCache = false;
        String path_lower = data.path.toLowerCase(Locale.US);

        // Prefix match, so any path inside the package's cache folder counts, e.g.
        // android/data/<pkg>/cache/images.
        if (path_lower.startsWith(cachePathName_lower)) {
            isApplicationCache = true;
        }

        if (isApplicationCache) {
            String packageName = data.packageName;
            // The package added is the one on the tested entry itself, which for a child may
            // differ from the parent package used to build the prefix.
            tmpKeepSets.add(packageName);

            // The user whitelist is fetched and initialised on every match, then applied to data
            // before isInWhiteList is read below.
            UserTrashWBListImpl whiteListHandler = UserTrashWBListImpl.getInstance(context);
            whiteListHandler.init();
            UserTrashWBListImpl.setWhiteList(data, whiteListHandler);

            // Entries with clearType 1 or on the whitelist have their lowercased path recorded
            // once, for the first root where that path exists.
            if (data.clearType == 1 || data.isInWhiteList) {
                for (String root : sdcardRoots) {
                    File trashFile = new File(root + File.separator + path_lower);// 扫描路径拼接
                    if (trashFile.exists()) {
                        tmpKeepPaths.add(path_lower.substring(TrashClearAppSystemCache.ANDROID_DATA_PATH_PRE_LEN));
                        break;
                    }
                }
            }
            return;
        }
    }

    /**
     * 合并数据
     */
    public static ArrayList<TrashInfoDex> mergerScan(Context mContext, ArrayList<TrashInfoDex> result) {
        ArrayList<TrashInfoDex> result_merge = new ArrayList<TrashInfoDex>();
        if (result == null || result.size() == 0)
            return result_merge;

        int count = result.size();
        String desc_cache = TrashClearUtils.getResStringById(mContext, "clear_sdk_cache", "Cache");
        String desc_data = TrashClearUtils.getResStringById(mContext, "clear_sdk_data", "Data");
        String desc_uninstalled = TrashClearUtils.getResStringById(mContext, "clear_sdk_cache_uninstalled", "Cache Files");
        // Walks result from its end, removing each entry, so result is consumed and the first
        // entry seen for a package, the last in input order, becomes the group parent. Example:
        // input [A, B], both type 321 for package p: B goes to result_merge, then A matches B, B
        // gets a clone of itself as first child labelled Cache or Data, B.path becomes null and A
        // is appended as the second child.
        for (int j = count - 1; j >= 0; j--) {
            TrashInfoDex subData = result.remove(j);
            List<String> subPkgList = subData.pkgList;
            // Entries without a package list are passed through ungrouped.
            if (subPkgList == null || subPkgList.size() == 0) {
                result_merge.add(subData);
                continue;
            }

            String packageName_sub = subPkgList.get(0);

            TrashInfoDex data_cur = null;
            for (TrashInfoDex data : result_merge) {
                List<String> pkgList = data.pkgList;

                boolean find = false;
                // Type 33 groups only with another type 33 whose first package matches; type 321
                // groups with any merged entry, of whatever type, with an equal packageName; other
                // types never find a group.
                if (33 == subData.type) {
                    if (subData.type == data.type && pkgList != null && pkgList.size() > 0) {
                        String packageName = pkgList.get(0);

                        if (packageName.equals(packageName_sub)) {
                            find = true;
                        }
                    }
                } else if (321 == subData.type) {
                    if (subData.packageName != null && subData.packageName.equals(data.packageName)) {
                        find = true;
                    }
                }

                if (find) {
                    data_cur = data;
                    break;
                }
            }

            if (data_cur == null) {
                // A new type-33 group starts mergedPaths with its own path and shares that same
                // list object with its first child.
                if (33 == subData.type) {
                    if (subData.mergedPaths == null) {
                        subData.mergedPaths = new ArrayList<String>();
                    }
                    if (subData.path != null) {
                        subData.mergedPaths.add(subData.path);

                        if (subData.subList != null && subData.subList.size() > 0) {
                            subData.subList.get(0).mergedPaths = subData.mergedPaths;
                        }
                    }
                }
                result_merge.add(subData);
                continue;
            }

            // The first time a parent gains children, a clone of the parent becomes the first
            // child so the parent's own data stays a listed item; if cloning fails, the current
            // entry is not added to any output.
            if (data_cur.subList == null || (data_cur.subList != null && data_cur.subList.size() == 0)) {
                TrashInfoDex clone = null;
                try {
                    clone = data_cur.clone();
                } catch (CloneNotSupportedException e) {
                    continue;
                }

                if (data_cur.subList == null) {
                    data_cur.subList = new ArrayList<TrashInfoDex>(5);
                }
                // The label is chosen by the incoming entry's type, while the Data/Cache choice
                // uses the clone's clearType: 1 gives Data, anything else Cache.
                if (33 == subData.type) {
                    clone.desc = desc_uninstalled;
                } else {
                    clone.desc = (1 == clone.clearType ? desc_data : desc_cache);
                }
                data_cur.subList.add(clone);
            }

            // A parent with children carries no path of its own; its children hold the paths.
            data_cur.path = null;
            // A grouped incoming entry contributes its children directly and is itself not kept;
            // mergedPaths grows only when the parent already has a list.
            if (subData.subList != null && subData.subList.size() > 0) {
                data_cur.subList.addAll(subData.subList);

                if (data_cur.mergedPaths != null && subData.path != null) {
                    data_cur.mergedPaths.add(subData.path);
                }
            } else {
                // A child whose label equals the parent's is relabelled so it can be told apart
                // from the parent's name.
                if (subData.desc != null && subData.desc.equals(data_cur.desc)) {
                    if (33 == subData.type) {
                        subData.desc = desc_uninstalled;
                    } else {
                        subData.desc = (1 == subData.clearType ? desc_data : desc_cache);
                    }
                }
                if (data_cur.mergedPaths != null && subData.path != null) {
                    data_cur.mergedPaths.add(subData.path);
                }
                data_cur.subList.add(subData);
            }

            // Re-shares the parent's mergedPaths with whichever child is now first.
            if (data_cur.subList != null && data_cur.subList.size() > 0) {
                data_cur.subList.get(0).mergedPaths = data_cur.mergedPaths;
            }
        }

        // result is left empty; callers must use the returned list.
        result.clear();
        return result_merge;
    }

    /**
     * 目录下的平均大小
     */
    public static long getFolderAverage(String folderName, long folderNum, String dirPath, List<JniFileInfo> fileInfos) {
        // An exact entry in the custom folder map wins; otherwise an estimate is attempted only
        // for names with one of two fixed prefixes differing only in the first letter's case, and
        // every other case returns -1.
        Long value = ScanCustomPath.getInstance().getFolderMap(folderName);
        if (value != null) {
            return value;
        }

        if (folderName.startsWith("tencent/Mic") || folderName.startsWith("Tencent/Mic")) {
            String[] segs = folderName.split("\\/");
            if (segs.length == 4) {
                String emojiName = segs[0] + "/" + segs[1] + "/" + "*" + "/" + segs[3];
                emojiName = emojiName.toLowerCase(Locale.US);

                // Names ending in emoji may have a fixed value stored under the wildcard key.
                if (emojiName.endsWith("emoji")) {
                    Long value1 = ScanCustomPath.getInstance().getFolderMap(emojiName);
                    if (value1 != null) {
                        return value1;
                    }
                }

                // Sampling runs only for wildcard keys found in the MD5 path set.
                if (ScanCustomPath.getInstance().IsInFolderMD5Path(emojiName)) {
                    long start = 0;
                    if (ClearSDKEnv.DEBUG_PERFORMANCE_ANALYSIS) {
                        start = System.currentTimeMillis();
                    }

                    long result = calFolderAverage(folderNum, dirPath, fileInfos);

                    if (ClearSDKEnv.DEBUG_PERFORMANCE_ANALYSIS) {
                        long time = System.currentTimeMillis() - start;
                        OpLog.getInstance().d(TAG, "getFolderAverage time:" + time + " " + dirPath + " , size:" + result + ",dirNum:" + folderNum, "clear_sdk_trash_clear");
                    }
                    // Any nonzero result is returned, including -1 from calFolderAverage; 0,
                    // meaning no sampled folder had content, falls through to -1.
                    if (result != 0) {
                        return result;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * 计算平均目录的互相比较
     */
    private static long calFolderAverage(long folderNum, String dirPath, List<JniFileInfo> fileInfos) {
        // Fewer than 10 subfolders are not sampled.
        if (folderNum < 10) {
            return -1;
        }

        // Sample count is 10 up to 150 folders, folderNum/10 above that, capped at 50; e.g. 200
        // folders give 20 samples and 800 give 50.
        int mapLength = 10;
        if (folderNum > 150) {
            mapLength = (int) folderNum / 10;
        }
        if (mapLength > 50) {
            mapLength = 50;
        }

        List<JniFileInfo> folderList = new ArrayList<JniFileInfo>();
        for (int index = 0; index < fileInfos.size(); index++) {
            JniFileInfo jniFileInfo = fileInfos.get(index);
            if (jniFileInfo.isDirectory()) {
                folderList.add(jniFileInfo);
            }
        }

        // The directory count in fileInfos must equal folderNum; a mismatch returns -1 instead of
        // sampling a list of unexpected size.
        if (folderNum != folderList.size()) {
            return -1;
        }

        List<Long> sizeList = new ArrayList<Long>(mapLength);
        // Samples are evenly spaced from index 1, e.g. 200 folders with 20 samples use step 10 and
        // indices 1, 11, ..., 191; index 0 is never sampled and out-of-range indices are skipped.
        int dynamicStep = (int) folderNum / mapLength;
        if (dynamicStep == 0) {
            dynamicStep = 1;
        }

        for (int i = 0; i < mapLength; i++) {
            int fileIndex = 1 + dynamicStep * i;
            if (fileIndex < folderList.size()) {
                JniFileInfo jniFileInfo = folderList.get(fileIndex);
                if (jniFileInfo == null || !jniFileInfo.isDirectory()) {
                    continue;
                }

                long size = calOneFolder(dirPath + File.separator + jniFileInfo.mName);

                // Empty or unreadable folders are left out so they do not pull the average down.
                if (size > 0) {
                    sizeList.add(size);
                }
            }
        }

        if (sizeList.size() > 0) {
            Collections.sort(sizeList, new Comparator<Long>() {
                @Override
                public int compare(Long lhs, Long rhs) {
                    if (lhs < rhs) {
                        return -1;
                    } else if (lhs > rhs) {
                        return 1;
                    }
                    return 0;
                }
            });

            long min = 0;
            long average = 0;
            int count = 0;
            // With more than three samples the smallest and largest are dropped and the smallest
            // is kept as min.
            if (sizeList.size() > 3) {
                min = sizeList.get(0);
                sizeList.remove(0);
                sizeList.remove(sizeList.size() - 1);
            }

            for (int i = 0; i < sizeList.size(); i++) {
                long value = sizeList.get(i);
                average += value;
                count++;
            }

            if (average != 0 && count != 0) {
                // Mean of the remaining samples plus min spread over all folders; e.g. samples 5,
                // 10, 20, 30 with 200 folders give (10+20)/2 + 5/200 = 15 + 0 = 15 under integer
                // division.
                return average / count + min / folderNum;
            }
        }

        // 0 means no sampled folder had any counted bytes.
        return 0;
    }

    private static long calOneFolder(String path) {
        // Used as a FIFO queue through offer and poll, so folders are visited breadth-first.
        LinkedList<String> stack = new LinkedList<String>();
        stack.offer(path);
        long length = 0;
        int index = 0;

        while (!stack.isEmpty()) {
            index++;
            // At most 500 directory listings are made, bounding cost on deep or huge trees; the
            // size returned is then a partial total.
            if (index > 500) {
                break;
            }
            String item = stack.poll();
            List<JniFileInfo> subFileList = JniFile.listFiles(item, JniFile.FILE_MAX_ONE);

            if (subFileList == null || subFileList.size() <= 0) {
                continue;
            }

            for (JniFileInfo file : subFileList) {
                if (".nomedia".equals(file.mName)) {
                    continue;
                }

                if (file.isDirectory()) {
                    stack.offer(item + File.separator + file.mName);
                } else {
                    // Files larger than 500 MiB (524,288,000 bytes) are not counted, and .nomedia
                    // entries are skipped above.
                    if (file.mLength <= (500 * 1024 * 1024)) {
                        length += file.mLength;
                    }
                }
            }
        }
        return length;
    }

    /**
     * Returns defValue for null or non-numeric input, e.g. tranInt("x", 3) gives 3.
     */
    public static int tranInt(String val, int defValue) {
        int rc = defValue;
        try {
            rc = Integer.valueOf(val);
        } catch (Exception e) {

        }
        return rc;
    }

    /**
     * 获取路径对应存储设备的总容量
     */
    public static long getSdcardVolume(List<StorageDeviceUtils.StorageDevice> sdcards, String path) {
        // A null path or device list yields Long.MAX_VALUE, as does finding no match below.
        if (path == null || sdcards == null) {
            return Long.MAX_VALUE;
        }

        // One trailing separator is stripped so /x/ and /x both match a device at /x; the
        // comparison ignores case but is otherwise exact, so a path inside a device does not
        // match.
        if (path.endsWith(File.separator)) {
            path = path.substring(0, path.length() - 1);
        }
        for (Iterator<StorageDeviceUtils.StorageDevice> it = sdcards.iterator(); it.hasNext(); ) {
            StorageDeviceUtils.StorageDevice device = it.next();
            if (device.path.equalsIgnoreCase(path)) {
                return device.totalSize;
            }
        }
        return Long.MAX_VALUE;
    }


    public static List<TrashInfoDex> scanAppTrash(Context context, String packageName, ArrayList<String> sdcardRoots, boolean scanCache) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }

        if (sdcardRoots == null || sdcardRoots.size() == 0) {
            return null;
        }

        // This initialised user whitelist is also passed as the caller whitelist to
        // addAndroidDataCacheTrash and TrashScanPath.
        UserTrashWBListImpl whiteListHandler = UserTrashWBListImpl.getInstance(context);
        whiteListHandler.init();
        ArrayList<TrashInfoDex> result_deal = new ArrayList<TrashInfoDex>();
        TrashClearDatabaseHelper dbhelper = null;
        CloudTrashWBListImpl clouddb = null;

        try {
            clouddb = new CloudTrashWBListImpl(context);
            // Whitelisted packages are not scanned at all and return null.
            if (whiteListHandler.isSDKCallerSuperPkgWhiteList(packageName) || clouddb.isAppTrashPkgWhitelist(packageName)) {
                return null;
            }
            dbhelper = new TrashClearDatabaseHelper(context);
            TrashConfigHelper trashConfigHelper = new TrashConfigHelper(context);
            // The config helper receives the installed app list before any rule is expanded.
            trashConfigHelper.setInstalledApkList(TrashClearUtils.getInstalledAppList(context));

            List<TrashInfoDex> result = dbhelper.getTrashList(packageName);
            if (result == null) {
                return null;
            }

            // 压入数据库扫描结果
            for (TrashInfoDex trash : result) {
                // Each database rule that survives the path whitelists is expanded against the
                // roots into result_deal.
                if (CloudTrashWBListImpl.filterPathWhiteList(whiteListHandler, clouddb, trash) != null) {
                    TrashScanPath.setSubPathList(dbhelper, sdcardRoots, result_deal, trashConfigHelper, trash, packageName, trash.path.toLowerCase());
                }
            }

            ArrayList<String> list = new ArrayList<String>(2);
            list.add(packageName);
            // Passing true saves keep-cache paths found in the database results, and adds the
            // package's android/data cache entry if it is not already covered.
            addAndroidDataCacheTrash(context, sdcardRoots, result_deal, list, true, whiteListHandler, clouddb);

            if (scanCache) {
                TrashScanPath scanData = new TrashScanPath(context, whiteListHandler, clouddb);
                scanData.scanTrashInfo(sdcardRoots, result_deal);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (clouddb != null) {
                clouddb.destroy();
            }
            if (dbhelper != null) {
                dbhelper.closeDatabase();
            }
        }
        // Merging and whitelist flagging happen after the resources are closed; setWhiteList is
        // applied to each top-level merged entry.
        ArrayList<TrashInfoDex> merger = mergerScan(context, result_deal);
        UserTrashWBListImpl userWhiteList = UserTrashWBListImpl.getInstance(context);
        userWhiteList.init();

        for (TrashInfoDex dex : merger) {
            UserTrashWBListImpl.setWhiteList(dex, userWhiteList);
        }
        return merger;
    }
}
