/*
 * Builds a list of trash entries for the given storage roots and then measures each entry on disk.
 * The entries come from a database query, configured regex and prefix rules, TrashScanItemSystem
 * and ScanTaskUtil.addAndroidDataCacheTrash, and are filtered by type flags, whitelists and scan
 * mode. The caller sets dependencies with setDependParam, runs init to build and merge
 * mAllTrashInfoList, then runs scan. scan hands each top entry to a fixed thread pool, where
 * calTrashInfo sums sizes through calFile and the breadth-first calFileSizeAndNum. Worker threads
 * share mScanProgress and the lazily created rule scanner under mLockObj, plus the optional
 * big-folder cache, which is saved once the pool ends or times out. Results reach the callback
 * through foundItem, and setTrashSource keeps a lowercase path map recording where each path came
 * from.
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Holds state for one path scan. setDependParam must run before init, because loadScanList calls
 * the config helper and reads the storage list without null checks.
 */
public class TrashScanPath extends BaseTrashScanTask {
    private static final String TAG = "TrashScanPath";
    /**
     * Threshold on the subfolder count that listFilesEx reports for one directory. Above 50, and
     * when the entry is not an uninstalled-other item, the directory's size is estimated from an
     * average instead of walked.
     */
    private static final int SCAN_FOLDER_MAX_FOLDER_COUNT = 50;
    /**
     * Cap on an estimated folder size. 4*1024*1024 is computed as an int (4,194,304), and the
     * final 1024L widens the product to long, giving 4,294,967,296 without int overflow.
     */
    private static final long SCAN_FOLDER_MAX_FOLDER_SIZE = 4*1024*1024*1024L;
    /**
     * Depth limit for the breadth-first walk. The starting directory has depth 1, and subfolders
     * are queued only while the parent's depth is below 20.
     */
    private static final int SCAN_FLODER_MAX_DEPTH = 20;
    /**
     * Upper bound on fileNum in calFileSizeAndNum. fileNum is incremented once per directory
     * polled from the queue, so this limits directories visited per call rather than files.
     */
    private static final int SCAN_FLODER_MAX_FILE_COUNT = 2000;

    /**
     * Passed to ScanTaskUtil.getSdcardVolume to get maxDirSize for a root. Files in a directory
     * whose reported size exceeds that value are skipped.
     */
    private List<StorageDeviceUtils.StorageDevice> mStorageDeviceList = null;

    /**
     * Optional. When set, calFileSizeAndNum forwards APK or big-file candidates to its
     * scanByTrashInfoPath and records whether any matched.
     */
    private TrashScanAllDisk mAllDiskScanTask = null;
    /**
     * Created lazily under mLockObj by the first worker that meets a sub item with a rule. cancel
     * forwards to it when it exists.
     */
    private TrashScanRulePath mTrashScanRulePath = null;

    /**
     * Result of init after filtering and merging. scan walks a copy of this list, so entries are
     * updated in place but the list itself is not changed.
     */
    public ArrayList<TrashInfoDex> mAllTrashInfoList;
    /**
     * Collects relative paths from the loaded entries. It is never cleared, so a second init on
     * the same object keeps the earlier paths.
     */
    private List<String> mScanPathList = null;

    /**
     * Incremented under mLockObj by worker threads, one step per measured sub item or per entry
     * without subs. mMaxProgress is set by intScanMaxProgress and is at least 1.
     */
    private int mScanProgress = 0;
    private int mMaxProgress = 0;

    private ArrayList<String> mValidStoragePathList;
    private List<String> mInstalledAppPkgList;
    /**
     * Paths that calFile may route to ScanTaskUtil.scanBigFolder instead of walking them, read
     * once in the constructor.
     */
    private List<String> mBigFolder = null;

    /**
     * These six flags are set in init from mTrashTypes. They decide which entry types survive
     * filterNoNeedScanInfo, whether system entries are added, and whether APK or big-file checks
     * run.
     */
    private boolean isScanCache = false;
    private boolean isScanUninstalled = false;
    private boolean isScanAdplugin = false;
    private boolean isScanBigFile = false;
    private boolean isScanApk = false;
    private boolean isScanSystem = false;
    /**
     * Serialises the progress counter and the lazy creation of mTrashScanRulePath across pool
     * threads.
     */
    private final Object mLockObj = new Object();

    private TrashConfigHelper mTrashConfigHelper;
    
    private UserTrashWBListImpl mUserWhitelist;
    private CloudTrashWBListImpl mCloudWhitelist;
    /**
     * Non-null only while loadScanList runs; the finally block nulls it. This lets cancel flag the
     * helper during the database query.
     */
    private TrashClearDatabaseHelper mDbHelper;

    /**
     * Optional cache of per-folder totals. calFileSizeAndNum reads entries, deletes stale ones and
     * adds new leaf folders, and scanTrashInfo saves the cache after the pool stops.
     */
    private TrashBigFolderFastScan mTrashBigFolderFastScan = null;
    private final PackageManager mPackageManager;

    /**
     * Queue element for the breadth-first walk: a directory and its depth, with the starting
     * directory at depth 1.
     */
    public static final class DirItem {
        public File mFile;
        public int mDepth;

        DirItem(File file, int depth) {
            mFile = file;
            mDepth = depth;
        }
    }

    public TrashScanPath(Context context, UserTrashWBListImpl userWBListImpl, CloudTrashWBListImpl cloudWBListImpl) {
        super(context);
        mUserWhitelist = userWBListImpl;
        mCloudWhitelist = cloudWBListImpl;
        mPackageManager = mContext.getPackageManager();
        // The big-folder list is taken from the ScanCustomPath singleton once, at construction,
        // and reused for every calFile call.
        mBigFolder = ScanCustomPath.getInstance().getBigFolder();
        mScanPathList = new ArrayList<String>();
    }

    public void setTrashBigFolderFastScan(TrashBigFolderFastScan trashBigFolderFastScan) {
        mTrashBigFolderFastScan = trashBigFolderFastScan;
    }

    public List<String> getScanedPathList() {
        return mScanPathList;
    }

    /**
     * Must be called before init. The storage path list is also the one scan checks, and an empty
     * or null list makes scan finish at once.
     */
    public void setDependParam(List<StorageDeviceUtils.StorageDevice> storageDeviceList, ArrayList<String> validStoragePathList, List<String> installPkgList , TrashConfigHelper trashConfigHelper) {
        mStorageDeviceList = storageDeviceList;
        mValidStoragePathList = validStoragePathList;
        mInstalledAppPkgList = installPkgList;
        mTrashConfigHelper = trashConfigHelper;
    }

    public void setTrashScanAllDisk(TrashScanAllDisk trashScanAllDisk) {
        mAllDiskScanTask = trashScanAllDisk;
    }

    /**
     * Sets the type flags, then loads, filters and attributes entries, merges them and sizes the
     * progress range. If cancelled after loading, mAllTrashInfoList keeps its previous value,
     * which is null on first use; scanTrashInfo then treats it as empty.
     */
    public void init() {
        isScanCache = TrashScanTask.isScanType(mTrashTypes, 32);
        isScanUninstalled = TrashScanTask.isScanType(mTrashTypes, 33);
        isScanAdplugin = TrashScanTask.isScanType(mTrashTypes, 323);
        isScanBigFile = TrashScanTask.isScanType(mTrashTypes, 35);
        isScanApk = TrashScanTask.isScanType(mTrashTypes, 34);
        isScanSystem = TrashScanTask.isScanType(mTrashTypes, 36);

        // loadScanList returns an empty list when it notices cancellation, so the steps below see
        // nothing to process.
        ArrayList<TrashInfoDex> scanTrashInfoList = loadScanList(mValidStoragePathList);
        if (!isCancelled()) {
            // Filtering runs before setTrashSource and the merge, so source mapping and progress
            // count only entries that will be scanned.
            scanTrashInfoList = filterNoNeedScanInfo(scanTrashInfoList);
            setTrashSource(scanTrashInfoList);
            // Progress is sized after the merge because the merged list is what scan walks.
            mAllTrashInfoList = ScanTaskUtil.mergerScan(mContext, scanTrashInfoList);
            intScanMaxProgress();
        }
    }

    /**
     * Drops an entry if its type flag is off, a path whitelist removes it, the scan mode rejects
     * it, or any listed package is whitelisted. Type 321 is kept only with isScanCache, 323 only
     * with isScanAdplugin and 33 only with isScanUninstalled; other types pass the first check.
     */
    private ArrayList<TrashInfoDex> filterNoNeedScanInfo(ArrayList<TrashInfoDex> allTrashInfoList) {
        ArrayList<TrashInfoDex> resultList = new ArrayList<TrashInfoDex>();

        for (TrashInfoDex item : allTrashInfoList) {
            if ((321 == item.type && !isScanCache)
                    || (323 == item.type && !isScanAdplugin)
                    || (33 == item.type && !isScanUninstalled)) {
                continue;
            }

            // A null return from the path whitelist filter drops the entry. Otherwise the returned
            // entry goes on to the scan-mode filter.
            TrashInfoDex filtered = CloudTrashWBListImpl.filterPathWhiteList(mUserWhitelist, mCloudWhitelist, item);
            if (filtered != null) {
                filtered = filterScanTrashInfoByScanType(filtered, mScanType);
                if (filtered != null) {
                    // The package check reads the original item's pkgList. A single whitelisted
                    // package is enough to skip the whole entry.
                    List<String> pkgList = item.pkgList;
                    if (pkgList != null) {
                        boolean canContinue = false;
                        for (String pkg : pkgList) {
                            if (mUserWhitelist.isSDKCallerSuperPkgWhiteList(pkg) || mCloudWhitelist.isAppTrashPkgWhitelist(pkg)) {
                                canContinue = true;
                                break;
                            }
                        }
                        if (canContinue) continue;
                    }

                    resultList.add(filtered);
                }
            }
        }

        return resultList;
    }

    /**
     * Mode 11 keeps the item unchanged, mode 12 keeps selected items and mode 13 keeps unselected
     * ones; any other mode drops it. For items with subs the subList is replaced in place. Example
     * in mode 12: subs [A selected, B unselected, C uninstalled-other] become [A, C].
     */
    private TrashInfoDex filterScanTrashInfoByScanType(TrashInfoDex item, int scanType) {
        if (11 == scanType) {
            return item;
        } else if (12 == scanType) {
            // An item without subs is judged by its own isSelected flag.
            if (item.subList == null || item.subList.size() == 0) {
                return (item.isSelected) ? item : null;
            } else {
                ArrayList<TrashInfoDex> subList = new ArrayList<TrashInfoDex>();
                for (TrashInfoDex sub : item.subList) {
                    if (sub.isSelected || sub.isUninstalledOtherItem) {
                        subList.add(sub);
                    }
                }

                // Nothing selected means nothing to scan.
                if (subList.size() == 0) return null;
                // A lone uninstalled-other sub is not enough to keep the parent. Example: [B
                // unselected, C uninstalled-other] filters to [C], so the item is dropped.
                if (subList.size() == 1 && subList.get(0).isUninstalledOtherItem) return null;

                // The same item object is returned, so the caller's original entry now carries the
                // reduced subList.
                item.subList = subList;
            }
        } else if (13 == scanType) {
            if (item.subList == null || item.subList.size() == 0) {
                // Mode 13 mirrors mode 12: a selected item without subs is dropped.
                return (item.isSelected) ? null : item;
            } else {
                ArrayList<TrashInfoDex> subList = new ArrayList<TrashInfoDex>();
                for (TrashInfoDex sub : item.subList) {
                    if (!sub.isSelected) {
                        subList.add(sub);
                    }
                }
                // Uninstalled-other subs get no special case here, so they are kept only when
                // unselected.
                if (subList.size() == 0) return null;
                item.subList = subList;
            }
        } else {
            return null;
        }
        return item;
    }

    /**
     * Builds the raw entry list from the database, system entries, regex root rules and Android
     * data cache entries. It returns an empty list whenever cancellation is seen. Database entries
     * are resolved to installed packages: unresolved ones become type 33 with uninstalled detail
     * subs, and resolved ones go through setSubPathList.
     */
    private ArrayList<TrashInfoDex> loadScanList(ArrayList<String> validStoragePathList) {
        long begin = System.currentTimeMillis();
        ArrayList<TrashInfoDex> resultList = new ArrayList<TrashInfoDex>();

        // The root node built from the storage paths is the key for the MD5 database query below.
        DiskFolderInfoMD5 rootNode = ScanMD5FolderUtils.getSdcardNode(mContext, validStoragePathList);
        // The helper is stored in the field so cancel can flag it; the finally block closes and
        // clears it even if the query throws.
        mDbHelper = new TrashClearDatabaseHelper(mContext);
        TrashConfigHelper configHelper = mTrashConfigHelper;
        configHelper.setDbHelper(mDbHelper);

        try {
            // A null result skips the per-entry loop, but rule, system and cache entries are still
            // added below.
            List<TrashInfoDex> dbTrashInfoList = mDbHelper.getTrashListMD5(rootNode);
            configHelper.setInstalledApkList(mInstalledAppPkgList);
            if (dbTrashInfoList != null) {
                for (TrashInfoDex item : dbTrashInfoList) {
                    if (isCancelled()) {
                        return new ArrayList<TrashInfoDex>();
                    }

                    boolean installed = false;
                    String foundAppPkg = null;

                    String desc = null;
                    List<String> pkgList = item.pkgList;
                    String path = null;

                    // Type 323 entries skip package resolution and are added as they are.
                    if (323 == item.type) {
                        resultList.add(item);
                        continue;
                    }

                    // Lowercased with Locale.US so rule matching is independent of device locale.
                    path = item.path.toLowerCase(Locale.US);
                    // dbType 10 skips package lookup. Such entries keep installed false but fail
                    // the second test at the uninstalled branch, so they always go to
                    // setSubPathList.
                    if (10 != item.dbType) {
                        if (pkgList != null) {
                            for (final String pkg : pkgList) {
                                installed = TrashClearUtils.isPkgInstalled(mContext, pkg);
                                if (installed) {
                                    foundAppPkg = pkg;
                                    break;
                                }
                            }
                        } else {
                            // Any other entry without a package list is dropped entirely.
                            continue;
                        }

                        // When no listed package is installed, a regex rule on the path may still
                        // name an installed package. That package is appended to pkgList so the
                        // later whitelist check sees it.
                        if (!installed) {
                            String foundPkg = configHelper.matchRegularPkg(path);
                            if (foundPkg != null) {
                                installed = true;
                                foundAppPkg = foundPkg;
                                if(item.pkgList != null){
                                    item.pkgList.add(foundPkg);
                                }
                            }
                        }

                        if (installed) {
                            String appName = SysClearUtils.getAppName(foundAppPkg, mPackageManager);
                            desc = appName;
                            item.desc = desc;
                            item.packageName = foundAppPkg;
                        }
                    }

                    // Uninstalled branch: the entry is retyped 33 and the parent's dateNum is
                    // cleared. foundAppPkg is null here because no package was found.
                    if (!installed && 10 != item.dbType) {
                        item.type = 33;
                        item.dateNum = 0;
                        List<TrashInfoDex> subList = mDbHelper.getUninstalledTrashDetailList(item, foundAppPkg, validStoragePathList, configHelper);
                        loadExpendData(validStoragePathList, configHelper, item, foundAppPkg, path, subList, mDbHelper);
                        // Detail subs are retyped 33 as well. getUninstalledTrashOthers then
                        // builds the final subList from them.
                        if (subList != null) {
                            for (TrashInfoDex subItem : subList) {
                                subItem.type = 33;
                            }

                            item.subList = mDbHelper.getUninstalledTrashOthers(item, validStoragePathList, subList);
                            resultList.add(item);
                        } else {
                            // Without detail subs the entry is still added, taking its first
                            // listed package as packageName if none was set.
                            if (TextUtils.isEmpty(item.packageName) && item.pkgList != null && item.pkgList.size() > 0) {
                                item.packageName = item.pkgList.get(0);
                            }
                            resultList.add(item);
                        }
                    } else {
                        setSubPathList(mDbHelper, validStoragePathList, resultList, configHelper, item, foundAppPkg, path);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            mDbHelper.closeDatabase();
            mDbHelper = null;
        }

        OpLog.getInstance().d(TAG, "queryDB time: " + (System.currentTimeMillis() - begin), "clear_sdk_trash_clear");

        // System entries are appended after the database entries and before the regex rules.
        if (isScanSystem) {
            new TrashScanItemSystem(mContext).addSdcardScanList(resultList, validStoragePathList);
        }

        if (isCancelled()) return new ArrayList<TrashInfoDex>();
        // At this point mScanPathList holds only paths added by earlier iterations of this loop,
        // plus paths from a previous init on this object. setPathScanList fills it only
        // afterwards.
        List<RegRuleInfo> regularList = configHelper.getRegRootTrashInfo(validStoragePathList);
        if (regularList != null) {
            for (RegRuleInfo item : regularList) {
                if (isCancelled()) return new ArrayList<TrashInfoDex>();

                if (!mScanPathList.contains(item.path)) {
                    // Rules with patternId "20" or "21" that carry subs never become entries here.
                    // Subs whose path is already listed are removed from the rule's subList, and
                    // the rule is skipped.
                    if (!TextUtils.isEmpty(item.patternId) && (item.patternId.equals("20")
                            || item.patternId.equals("21")) && item.subList != null && !item.subList.isEmpty()) {
                        for (Iterator<TrashInfoDex> iterator = item.subList.iterator();
                             iterator.hasNext();) {
                            TrashInfoDex trashInfoDex = iterator.next();
                            if (!TextUtils.isEmpty(trashInfoDex.path) && mScanPathList.contains(trashInfoDex.path)) {
                                iterator.remove();

                            }
                        }
                        item.subList.isEmpty();
                        continue;
                    }
                    // The path is recorded before adding, so a later rule with the same path is
                    // skipped.
                    mScanPathList.add(item.path);

                    // The helper prepares the rule item's subs before the item joins the result
                    // list.
                    TrashClearDatabaseHelper.initRootTrashInfoSub(item);
                    resultList.add(item);
                }
            }
        }

        // Android data cache entries are appended last, with the same whitelists passed in.
        ScanTaskUtil.addAndroidDataCacheTrash(mContext, validStoragePathList, resultList, mInstalledAppPkgList, true, mUserWhitelist, mCloudWhitelist);

        // Records every path of the final list, using expanded multiPathList entries where
        // present, for getScanedPathList and later duplicate checks.
        setPathScanList(resultList);

        // Upload bookkeeping runs only while the ScanUploadFolder flag is on.
        if (ScanUploadFolder.mShoudScan) {
            ScanUploadFolder.saveTrashUpload(mContext);
        }

        if (ClearSDKEnv.DEBUG_PERFORMANCE_ANALYSIS)
            OpLog.getInstance().d(TAG, "loadScanList end", "clear_sdk_trash_clear");

        return resultList;
    }

    /**
     * Marks an entry as type 321 and attaches its detail subs plus rule-matched extras. A null
     * subList adds the parent alone and passes its path to ScanUploadFolder.checkRootPath. A
     * non-empty list retypes each sub 321 and adds the parent. An empty list leaves the entry out
     * of resultList.
     */
    public static void setSubPathList(TrashClearDatabaseHelper dbHelper, ArrayList<String> validStoragePathList, List<TrashInfoDex> resultList,
                                      TrashConfigHelper configHelper, TrashInfoDex item, String foundPkg, String path) {
        item.type = 321;
        List<TrashInfoDex> subList = dbHelper.getTrashDetailList(item, foundPkg, validStoragePathList, configHelper);
        loadExpendData(validStoragePathList, configHelper, item, foundPkg, path, subList, dbHelper);
        if (subList == null) {
            resultList.add(item);
            ScanUploadFolder.checkRootPath(validStoragePathList, item.path);
        } else if (subList != null && subList.size() > 0) {
            for (TrashInfoDex subItem : subList) {
                subItem.type = 321;
            }
            item.subList = subList;
            resultList.add(item);
        } else if (subList != null) {
            int size = subList.size();
        }
    }

    /**
     * Merges sub items from three config rule sources into subList: embedded-package matches,
     * regular-expression sub paths, then prefix or suffix matches. addExList appends in place and
     * its return value is not stored, so matches reach the caller only when subList is non-null.
     */
    public static void  loadExpendData(ArrayList<String> validStoragePathList, TrashConfigHelper configHelper, TrashInfoDex item, String foundPkg
            , String path, List<TrashInfoDex> subList, TrashClearDatabaseHelper dbHelper) {
        List<TrashInfoDex> embList = configHelper.matchSubPathEmbedPkg(path, item);
        addExList(item, foundPkg, subList, embList, dbHelper);

        // Overlap removal runs only when regex matches exist, and before prefix matches are added,
        // so those are not deduplicated.
        embList = configHelper.matchRegularSubPath(path, validStoragePathList, item);
        if (embList != null) {
            addExList(item, foundPkg, subList, embList, dbHelper);
            removeOverlapPathInfo(subList);
        }

        embList = configHelper.matchPreSubfixSubPath(path, validStoragePathList, item);
        addExList(item, foundPkg, subList, embList, dbHelper);
    }

    // 通过多个规则获取到的项目做去重操作
    public static void removeOverlapPathInfo(List<TrashInfoDex> subList) {
        // A path in any multi-path entry is removed when it lies strictly below a single-path
        // entry's path. Example: single "a/b" and multi ["a/b/c", "a/bc", "a/b"] keep ["a/bc",
        // "a/b"]. "a/bc" fails the separator check, and "a/b" is not longer than the prefix.
        if (subList == null) return;

        // Only entries without multiPathList count as covering paths.
        ArrayList<String> allSinglePathList = new ArrayList<String>();
        for (TrashInfoDex trashInfo : subList) {
            if (trashInfo.multiPathList == null) {
                allSinglePathList.add(trashInfo.path);
            }
        }

        ArrayList<TrashInfoDex> newList = new ArrayList<>();

        // Single-path entries are kept unchanged; only multi-path entries are trimmed.
        for (TrashInfoDex trashInfo : subList) {
            if (trashInfo.multiPathList == null) {
                newList.add(trashInfo);
                continue;
            }

            ArrayList<String> validPathList = new ArrayList<String>();
            for (String path : trashInfo.multiPathList) {
                boolean isRemove = false;
                for (String overlapPath : allSinglePathList) {
                    if (path.startsWith(overlapPath)) {
                        int len = overlapPath.length();
                        // The next character must be "/". For "a/b/c" against "a/b", len is 3 and
                        // substring(3, 4) is "/", so the path is removed.
                        if (path.length() > len && (path.substring(len, len + 1).equals("/"))) {
                            isRemove = true;
                            break;
                        }
                    }
                }

                if (!isRemove) {
                    validPathList.add(path);
                }
            }

            // A multi-path entry whose paths were all covered is dropped.
            if (validPathList.size() > 0) {
                trashInfo.multiPathList = validPathList;
                newList.add(trashInfo);
            }
        }

        // The same list object is rewritten, so references held by callers see the deduplicated
        // contents.
        subList.clear();
        subList.addAll(newList);
    }

    /**
     * Initialises each extra item against the parent, package and its own clearAdvice, then
     * appends the extras to subList. When subList is null the extra list itself is returned
     * instead.
     */
    private static List<TrashInfoDex> addExList(TrashInfoDex item, String foundPkg, List<TrashInfoDex> subList, List<TrashInfoDex> embList, TrashClearDatabaseHelper dbHelper) {
        if (embList != null) {
            for (TrashInfoDex embSubItem : embList) {
                dbHelper.initSubTrashInfo(item, embSubItem, foundPkg, embSubItem.clearAdvice);
            }

            if (subList == null) {
                subList = embList;
            } else {
                subList.addAll(embList);
            }
        }
        return subList;
    }

    /**
     * Reports start, then finishes with code 1 if not cancelled and 0 if cancelled, also when
     * there are no storage roots.
     */
    @Override
    public void scan() {
        onStart();
        // With no roots there is nothing to join relative paths to, so scanning is skipped.
        if (mValidStoragePathList == null || mValidStoragePathList.size() < 1) {
            onFinished(!isCancelled() ? 1 : 0);
            return;
        }

        scanTrashInfo(mValidStoragePathList, mAllTrashInfoList);
        onFinished(!isCancelled() ? 1 : 0);
    }

    /**
     * Runs calTrashInfo for each top entry on a fixed pool of getThreadNum threads and waits for
     * it. The queue is unbounded, so CallerRunsPolicy matters only for tasks rejected after
     * shutdown.
     */
    public void scanTrashInfo(final ArrayList<String> storageList, final ArrayList<TrashInfoDex> list) {
        ArrayList<TrashInfoDex> tmpList = (list == null) ? new ArrayList<TrashInfoDex>() : list;
        // getThreadNum sets both core and maximum size, and the keep-alive of 0 ms has no effect
        // on core threads.
        int poolCnt = TrashClearUtils.getThreadNum();
        ExecutorService poolExec = new ThreadPoolExecutor(poolCnt, poolCnt, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.CallerRunsPolicy());

        // Tasks are queued from a snapshot, so later changes to the list do not affect which
        // entries are scanned.
        ArrayList<TrashInfoDex> tmpCopyItems = new ArrayList<>(tmpList);
        for (final TrashInfoDex trashInfoDex : tmpCopyItems) {
            poolExec.execute(new Runnable() {
                @Override
                public void run() {
                    long begin = 0;
                    if (ClearSDKEnv.DEBUG_PERFORMANCE_ANALYSIS) {
                        begin = System.currentTimeMillis();
                    }

                    // Tasks already queued when cancellation happens still run, but return without
                    // scanning.
                    if (!isCancelled()) {
                        TrashInfoDex item = trashInfoDex;
                        calTrashInfo(storageList, item);

                        if (ClearSDKEnv.DEBUG_PERFORMANCE_ANALYSIS) {
                            long time = System.currentTimeMillis() - begin;
                            String path = item.path + " ";
                            if (item.subList != null) {
                                for (TrashInfoDex trash: item.subList) {
                                    path += trash.path + ":" + trash.clearType + " ";
                                }
                            }

                            OpLog.getInstance().d(TAG, "scanTrashInfo time:" + time + " " + path, "clear_sdk_trash_clear");
                        }
                    }
                }
            });
        }


        try {
            // shutdown lets queued tasks finish but accepts no new ones.
            poolExec.shutdown();
        } catch (Exception e) {
        }

        try {
            // Waits at most 90 seconds; after that, the code below runs even if tasks are still
            // working.
            poolExec.awaitTermination(90L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
        }

        // The big-folder cache is written once per scan, after the workers stop or the wait times
        // out.
        if (mTrashBigFolderFastScan != null) {
            mTrashBigFolderFastScan.saveCacheFile();
        }

        if (ScanUploadFolder.mShoudScan) {
            ScanUploadFolder.saveTrashTimeUpload(mContext);
        }
    }

    /**
     * Measures one top entry and reports it. Subs with dateNum above 0 are not scanned directly; a
     * clone marked not in date is scanned afterwards. Other subs are measured by rule or by path,
     * and the parent's totals become the sum of its subs. Entries without subs are measured on
     * their own path. Zero-size results are then pruned before foundItem runs.
     */
    public void calTrashInfo(ArrayList<String> storageList, TrashInfoDex trashInfo) {
        List<TrashInfoDex> subItemList = trashInfo.subList;

        boolean calFileSuc = false;
        long totalCount = 0;
        long totalSize = 0;

        // The loop walks a copy because rule subs of size 0 are removed from the live list during
        // the loop.
        if (subItemList != null && subItemList.size() > 0) {
            ArrayList<TrashInfoDex> tmpSubItemList = new ArrayList<>(subItemList);
            List<TrashInfoDex> subInDateItemList = null;

            for (TrashInfoDex subItem : tmpSubItemList) {
                if (isCancelled()) break;

                // The clone is selected, has clearType 2 and isInDate false. With isInDate false,
                // calFileSizeAndNum counts only files older than dateNum days. The original sub
                // gets isInDate true but is not measured in this loop.
                if (subItem.dateNum > 0) { //区分大于或小于N天以前的文件
                    TrashInfoDex tmpInDateItem = null;
                    try {
                        tmpInDateItem = subItem.clone();
                    } catch (CloneNotSupportedException e) {
                        continue;
                    }

                    tmpInDateItem.isSelected = true;
                    tmpInDateItem.clearType = 2;
                    tmpInDateItem.isInDate = false;
                    subItem.isInDate = true;

                    // Appends the formatted day count to the clone's description, with "(%d days
                    // ago)" as the fallback format.
                    tmpInDateItem.desc += String.format(TrashClearUtils.getResStringById(mContext, "clear_sdk_day_ago", "(%d days ago)"), tmpInDateItem.dateNum);

                    if (subInDateItemList == null) {
                        subInDateItemList = new ArrayList<>(3);
                    }
                    subInDateItemList.add(tmpInDateItem);
                    continue;
                }

                // Subs carrying a rule go to the rule scanner; the rest are measured through their
                // path or multiPathList.
                if (!TextUtils.isEmpty(subItem.rule)) {
                    scanRuleTrashInfo(subItem, storageList, trashInfo);
                    // Rule subs that found nothing are dropped at once. Path subs are pruned
                    // later, except under type 33.
                    if (subItem.size == 0) subItemList.remove(subItem);
                } else {
                    scanSubTrashInfo(subItem, storageList, trashInfo);
                }
                totalCount += subItem.count;
                totalSize += subItem.size;

                // Progress steps once per measured sub; in-date clones and skipped dated subs do
                // not step it.
                synchronized (mLockObj) {
                    ++mScanProgress;
                    onProgressUpdate(mScanProgress, mMaxProgress, trashInfo.desc);
                }
            }

            // Clones are measured after the other subs and join the list only when they found
            // something.
            if (subInDateItemList != null) {
                for (TrashInfoDex inDateItem : subInDateItemList) {
                    if (isCancelled()) break;

                    scanSubTrashInfo(inDateItem, storageList, trashInfo);
                    if (inDateItem.size > 0) {
                        totalCount += inDateItem.count;
                        totalSize += inDateItem.size;
                        subItemList.add(inDateItem);
                    }
                }
            }
            // The parent's count and size are replaced by the sums, not added to them.
            trashInfo.count = totalCount;
            trashInfo.size = totalSize;
        } else {
            // calFileSuc is set only on this path, so the clearType 2 rule below applies only to
            // entries without subs.
            calFileSuc = calFile(trashInfo.path, storageList, trashInfo);
            synchronized (mLockObj) {
                ++mScanProgress;
                onProgressUpdate(mScanProgress, mMaxProgress, trashInfo.desc);
            }
        }

        // An entry without subs whose directory exists but holds nothing gets clearType 2, except
        // when its path is the literal "autonavidata60".
        if (calFileSuc) {
            if (trashInfo.size == 0 && trashInfo.path != null) {
                if (!trashInfo.path.equals("autonavidata60")) {
                    trashInfo.clearType = 2;
                }
            }
        }

        // Type 368 entries are reported only when non-empty, and they skip the pruning below.
        if (368 == trashInfo.type) {
            if( trashInfo.size > 0 ) {
                foundItem(trashInfo);
            }
            return;
        }

        // Uninstalled-other subs that calFileSizeAndNum never validated are removed; the index
        // runs backwards so removals do not shift unvisited items.
        if (trashInfo.type == 33 && trashInfo.subList != null && trashInfo.subList.size() > 0) {
            for (int i = trashInfo.subList.size() - 1; i >= 0; --i) {
                TrashInfoDex tmpSubInfo = trashInfo.subList.get(i);
                if (tmpSubInfo.isUninstalledOtherItem && !tmpSubInfo.isUninstalledOtherItemValid) {
                    trashInfo.subList.remove(i);
                }
            }
        }

        // 子项为0,不添加父项
        if (trashInfo.size == 0) {
            // An empty type 33 entry is still reported, and foundItem then marks it with clearType
            // 2.
            if (33 == trashInfo.type)
                foundItem(trashInfo);
            return;
        }
        // 当前项下有子项有的子项大小为0, 清除子项
        if (subItemList != null && 33 != trashInfo.type) {
            // Iterates from the end so removals do not shift unvisited indexes. Type 33 entries
            // keep zero-size subs, which foundItem marks with clearType 2 instead.
            for (int i = subItemList.size() - 1; i >= 0; --i) {
                try {
                    TrashInfoDex subTrashInfo = subItemList.get(i);
                    if (subTrashInfo.size == 0) {
                        subItemList.remove(subTrashInfo);
                    }
                } catch (Exception e) {
                    continue;
                }
            }

            // A parent is reported only when at least one non-empty sub remains.
            if (subItemList.size() > 0) {
                foundItem(trashInfo);
            }
        } else {
            // Reached for entries with no subList, or for type 33 with any subs.
            foundItem(trashInfo);
        }
    }

    /**
     * The lock covers only creation of the shared rule scanner; the scan itself runs outside it.
     * Always returns true.
     */
    private boolean scanRuleTrashInfo(TrashInfoDex trashInfo, ArrayList<String> storagePathList, TrashInfoDex pTrashInfo) {
        synchronized (mLockObj) {
            if (mTrashScanRulePath == null)
                mTrashScanRulePath = new TrashScanRulePath();
        }
        mTrashScanRulePath.scanRuleTrashInfo(trashInfo, storagePathList, pTrashInfo);
        return true;
    }

    /**
     * All paths of a multi-path sub add into the same item because calFile accumulates. The
     * returned flag reflects only the last path.
     */
    private boolean scanSubTrashInfo(TrashInfoDex trashInfo, ArrayList<String> storagePathList, TrashInfoDex pTrashInfo) {
        boolean calFileSuc = false;
        // Each multiPathList path is relative to a storage root, like path.
        if (trashInfo.multiPathList != null) {
            for (String path : trashInfo.multiPathList) {
                calFileSuc = calFile(path, storagePathList, trashInfo);
            }
        } else {
            calFileSuc = calFile(trashInfo.path, storagePathList, trashInfo);
        }
        return calFileSuc;
    }

    /**
     * Counts one step per sub item, or one for an entry without subs. Example: entries with 3 subs
     * and with none give 4.
     */
    private int intScanMaxProgress() {
        int count = 0;
        ArrayList<TrashInfoDex> allTrashList = mAllTrashInfoList;
        for (TrashInfoDex trashInfo: allTrashList) {
            List<TrashInfoDex> subList = trashInfo.subList;
            if (subList != null && subList.size() != 0) {
                count += subList.size();
            } else {
                ++count;
            }
        }
        // An empty list still gets a max of 1, which keeps the maximum above zero.
        if (count == 0) {
            ++count;
        }

        mMaxProgress = count;
        return count;
    }

    /**
     * Adds each sub's paths, expanding multiPathList, or the entry's own path when it has no subs;
     * empty paths are skipped.
     */
    private void setPathScanList(ArrayList<TrashInfoDex> resultList) {
        for (TrashInfoDex trashInfoDex: resultList) {
            List<TrashInfoDex> subList = trashInfoDex.subList;
            if (subList != null && subList.size() > 0) {
                //多级子目录
                for (TrashInfoDex sub : subList) {
                    if (sub.multiPathList != null) {
                        for (String path : sub.multiPathList) {
                            if (!TextUtils.isEmpty(path)) {
                                mScanPathList.add(path);
                            }
                        }
                    } else {
                        if (!TextUtils.isEmpty(sub.path)) {
                            mScanPathList.add(sub.path);
                        }
                    }
                }
            } else {
                if (!TextUtils.isEmpty(trashInfoDex.path)) {
                    mScanPathList.add(trashInfoDex.path);
                }
            }
        }
    }

    /**
     * Does nothing after cancellation. For type 33, zero-size subs get clearType 2, and the parent
     * gets it too when it and all subs are zero. The callback is optional.
     */
    private void foundItem(TrashInfoDex trashInfo) {
        if (!isCancelled()) {
            // isEmpty starts from the parent's size and is cleared by any non-empty sub.
            if (33 == trashInfo.type) {
                boolean isEmpty = trashInfo.size == 0;
                List<TrashInfoDex> subList = trashInfo.subList;
                if (subList != null) {
                    for (TrashInfoDex subItem : subList) {
                        if (subItem.size == 0) {
                            subItem.clearType = 2;
                        } else {
                            isEmpty = false;
                        }
                    }
                }

                // Example: a parent of size 0 whose subs are all size 0 ends with clearType 2 on
                // the parent and each sub.
                if (isEmpty) {
                    trashInfo.clearType = 2;
                }
            }
            // mCallback may be null, in which case the marks above are still applied but nothing
            // is reported.
            if (mCallback != null) {
                mCallback.onFoundItem(trashInfo);
            }
        }
    }

    /**
     * Sums count and size of one relative path across every storage root and adds them to the
     * entry. It returns true when the path is a directory on at least one root. The walk is
     * skipped when the path is listed in mBigFolder and ScanTaskUtil.scanBigFolder returns true.
     */
    public boolean calFile(String filePath, List<String> storagePathList, TrashInfoDex trashInfo) {
        long start = 0;
        if (ScanUploadFolder.mShoudScan) {
            start = System.currentTimeMillis();
        }
        boolean isFileSuccess = false;
        long count = 0;
        long size = 0;
        // Media checking happens only when the entry's clearType starts at 0.
        boolean checkMedia = trashInfo.clearType == 0;

        // A path outside mBigFolder is always walked; a listed path is walked only if
        // scanBigFolder returns false.
        if (!mBigFolder.contains(filePath) || !ScanTaskUtil.scanBigFolder(trashInfo, storagePathList)) {
            for (String storagePath : storagePathList) {
                if (isCancelled()) break;

                // filePath is relative, so the same path is tried under each root in turn.
                File targetFile = new File(storagePath + File.separator + filePath);

                if (targetFile.isDirectory()) {
                    ResultInfo resultInfo = calFileSizeAndNum(targetFile, checkMedia, storagePath.length(), trashInfo);

                    // The first root with media sets clearType 1, and keeps an already set
                    // dataType. Later roots then stop checking media.
                    if (checkMedia && resultInfo.hasMediaFile) {
                        trashInfo.clearType = 1;
                        if (trashInfo.dataType == 0) {
                            trashInfo.dataType = resultInfo.dataType;
                        }
                    }
                    if (resultInfo.hasMediaFile) {
                        trashInfo.hasMediaFile = resultInfo.hasMediaFile;
                    }

                    count += resultInfo.totalCount;
                    size += resultInfo.totalSize;
                    // checkMedia turns false after media is found, so later roots skip type
                    // detection.
                    if (checkMedia) {
                        checkMedia = !resultInfo.hasMediaFile;
                    }

                    //单个子路径有文件就返回正确
                    isFileSuccess = true;
                }
            }

            // Runs after the walk even when nothing was found. A validated uninstalled-other item
            // still at clearType 0 gets 2 before initChecked.
            if (trashInfo.isUninstalledOtherItem && trashInfo.isUninstalledOtherItemValid) {
                if (trashInfo.clearType == 0) {
                    trashInfo.clearType = 2;
                }

                trashInfo.initChecked();
            }
        }

        //子目录下都没有文件count和size继承初始化的值
        if (isFileSuccess) {
            // Adds to the existing totals, so repeated calls on the same entry, such as for
            // multiPathList, accumulate.
            trashInfo.count += count;
            trashInfo.size += size;
        }

        // With upload scanning on, paths that took more than 1000 ms are logged.
        if (ScanUploadFolder.mShoudScan) {
            long time = System.currentTimeMillis() - start;
            if (time > 1000) {
                ScanUploadFolder.addToTrashTimeLog(mContext, filePath);
            }
        }

        return isFileSuccess;
    }

    /**
     * Walks one directory breadth-first and returns file count, size, media flag and data type.
     * The walk is bounded by depth 20, 2000 polled directories and the per-root size limit, and it
     * applies the entry's date filter, ignore list and big-folder cache. For uninstalled-other
     * entries it also records which directories held content. Cancellation inside the file loop
     * returns the untouched ResultInfo, discarding partial totals.
     */
    public ResultInfo calFileSizeAndNum(File file, boolean needCheckMedia, int rootPathLen, TrashInfoDex dex) {
        ResultInfo resultInfo = new ResultInfo();

        boolean checkInDate = false;
        boolean isInDate = true;
        long filterMilliSeconds = 0L;
        long curTime = 0L;

        // The date filter converts days to milliseconds with long factors. Example: dateNum 3
        // gives 3 * 86,400,000 = 259,200,000.
        if (dex.dateNum > 0) {
            isInDate = dex.isInDate;
            curTime = System.currentTimeMillis();
            checkInDate = true;
            filterMilliSeconds = dex.dateNum * 24L * 60 * 60 * 1000;
        }

        // rootPathLen is the storage root's length, so this recovers the root prefix. Example:
        // "/storage/emulated/0/a" with length 19 gives "/storage/emulated/0".
        String rootPath = file.getAbsolutePath().substring(0, rootPathLen);
        String rootPathLowerCase = rootPath.toLowerCase(Locale.US);

        // Limit for this root. Directories reporting a larger size contribute no files below.
        long maxDirSize = ScanTaskUtil.getSdcardVolume(mStorageDeviceList, rootPath);
        LinkedList<DirItem> dirQueue = new LinkedList<DirItem>();
        dirQueue.offer(new DirItem(file, 1));

        // Only ignore entries that exist as directories under this root are kept, so absent ones
        // cost no comparisons.
        List<String> unintalledIgnoreDirList = null;
        if (dex.unintalledIgnoreDirList != null && dex.unintalledIgnoreDirList.size() > 0) {
            unintalledIgnoreDirList = new ArrayList<>();

            for (String path : dex.unintalledIgnoreDirList) {
                File parentFile = new File(rootPath + File.separator + path);
                if (parentFile.isDirectory()) {
                    unintalledIgnoreDirList.add(path);
                }
            }
        }

        long totalCount = 0;
        long totalSize = 0;
        int dataType = 0;
        boolean hasMediaFile = false;
        boolean hasUnintalledParentDir = false;
        DirItem item = null;
        long fileNum = 0;
        // One-element arrays are reused as output parameters for listFilesEx and are reset before
        // each call.
        long[] dirSizeOut = new long[1];
        long[] dirCountOut = new long[1];
        // Stops when the queue empties or after 2000 directories have been polled.
        while (!dirQueue.isEmpty() && fileNum <= SCAN_FLODER_MAX_FILE_COUNT) {
            ++fileNum;

            if (isCancelled()) break;
            if (fileNum > SCAN_FLODER_MAX_FILE_COUNT) {
            	break;
            }

            item = dirQueue.poll();
            // Cached totals replace listing only when there is no date filter and the folder still
            // exists with the same modification time. A stale entry is deleted and the folder is
            // listed normally.
            if (mTrashBigFolderFastScan != null) {
                TrashBigFolderFastScan.TrashBigFolderItem trashBig = mTrashBigFolderFastScan.getItem(item.mFile.getAbsolutePath().toLowerCase(Locale.US));
                if (trashBig != null && dex.dateNum <= 0) {
                    File folderFile = new File(trashBig.mFolderName);
                    // A cache hit does not queue children. This matches the add rule below, which
                    // stores only folders without subfolders.
                    if (folderFile.isDirectory() && folderFile.lastModified() == trashBig.mModifyTime) {
                        totalCount += trashBig.mSubFileCount;
                        totalSize += trashBig.mSubTotalSize;
                        if (dataType == 0) {
                            if (trashBig.mDataType != 0) {
                                dataType = trashBig.mDataType;
                            }
                        }
                        if (!hasMediaFile) {
                            if (trashBig.mHasMediaFile) {
                                hasMediaFile = trashBig.mHasMediaFile;
                            }
                        }
                        continue;
                    } else {
                        mTrashBigFolderFastScan.delItem(item.mFile.getAbsolutePath().toLowerCase(Locale.US));
                    }
                }
            }

            dirSizeOut[0] = 0L;
            dirCountOut[0] = 0L;
            // The two arrays receive values that this code uses as the directory's size and its
            // subfolder count.
            List<JniFileInfo> fileList = JniFile.listFilesEx(item.mFile.getAbsolutePath(), JniFile.FILE_MAX_BIG, dirSizeOut, dirCountOut);
            // A null or empty listing counts the directory as one item. If it is the starting
            // directory of an uninstalled-other entry, the entry is marked valid and an empty
            // result is returned at once.
            if (fileList == null) {
                if (fileNum == 1 && dex.isUninstalledOtherItem) {
                    dex.isUninstalledOtherItemValid = true;
                    return resultInfo;
                }

                ++totalCount;
                continue;
            }

            String filePath = item.mFile.getAbsolutePath();
            int count = fileList.size();
            if (count == 0) {
                if (fileNum == 1 && dex.isUninstalledOtherItem) {
                    dex.isUninstalledOtherItemValid = true;
                    return resultInfo;
                }

                ++totalCount;
                continue;
            } else if (dirCountOut[0] > SCAN_FOLDER_MAX_FOLDER_COUNT && !dex.isUninstalledOtherItem) {
            	// The +1 skips the separator after the root, giving a path relative to the root.
            	String pkgPath = item.mFile.getAbsolutePath().substring(rootPathLen + 1);
            	System.currentTimeMillis();

            	// estimate the folder size from the average instead of listing every sub folder
            	long len = ScanTaskUtil.getFolderAverage(pkgPath, dirCountOut[0], filePath, fileList);
            	// A negative average means no estimate, and the directory is listed normally
            	// below.
            	if (len >= 0) {
            		len *= (int) dirCountOut[0];

            		if (len > SCAN_FOLDER_MAX_FOLDER_SIZE) {
            			len = SCAN_FOLDER_MAX_FOLDER_SIZE;
                    }

            		len += dirSizeOut[0];

            		totalSize += len;
            		++totalCount;
            		continue;
                }
            }

            long subDirFileNum = 0;
            long subDirAllTotalSize = 0;
            boolean isContainSpecialFile = false;
            boolean hasCheckParent = false;
            // Subdirectories are queued and regular files are summed. Counters for the fast cache
            // cover only files that pass the date filter.
            for (JniFileInfo file2 : fileList) {
                if (isCancelled()) {
                	return resultInfo;
                }

                String subFilePath = filePath + File.separator + file2.mName;
                File subFile = new File(subFilePath);

                String subFilePathLowerCase = subFilePath.toLowerCase(Locale.US);
                String filePathLowerCase = item.mFile.getAbsolutePath().toLowerCase(Locale.US);

                // Ignored directories are not queued. Ancestors of an ignored directory are queued
                // but not recorded as parent directories.
                if (file2.isDirectory()) {
                    boolean isFilterDir = false;
                    boolean isFilterParentDir = false;
                    if (unintalledIgnoreDirList != null) {
                        for (String ignoreDir : unintalledIgnoreDirList) {
                            String fullPath = rootPathLowerCase + File.separator + ignoreDir;
                            if (fullPath.equals(subFilePathLowerCase)) {
                                isFilterDir = true;
                                break;
                            }

                            // Plain prefix test on lowercase paths, without a separator check.
                            if (fullPath.startsWith(subFilePathLowerCase)) {
                                isFilterParentDir = true;
                            }
                        }
                    }

                    // Subdirectories at the depth limit are dropped silently, so deeper content is
                    // not counted.
                    if (item.mDepth < SCAN_FLODER_MAX_DEPTH && !isFilterDir) {
                        dirQueue.offer(new DirItem(subFile, item.mDepth + 1));
                        // For uninstalled-other entries, any queued subdirectory that is not an
                        // ancestor of an ignored one validates the entry and is recorded.
                        if (dex.isUninstalledOtherItem && !isFilterParentDir) {
                            if (!dex.isUninstalledOtherItemValid) {
                                dex.isUninstalledOtherItemValid = true;
                            }
                            if (dex.unintalledParentDirList == null) {
                                dex.unintalledParentDirList = new ArrayList<>();
                            }
                            dex.unintalledParentDirList.add(subFilePathLowerCase);
                            hasUnintalledParentDir = true;
                        }
                    }
                } else if (file2.isFile()) {
                    // Every file in a directory whose reported size exceeds maxDirSize is skipped,
                    // though its subdirectories are still queued.
                    if (dirSizeOut[0] > maxDirSize) {
                        continue;
                    }

                    // Any file validates an uninstalled-other entry. Its directory is recorded
                    // once per directory, with duplicates avoided.
                    if (dex.isUninstalledOtherItem) {
                        if (!dex.isUninstalledOtherItemValid) {
                            dex.isUninstalledOtherItemValid = true;
                        }
                        if (!hasCheckParent) {
                            hasCheckParent = true;
                            if (dex.unintalledParentDirList == null) {
                                dex.unintalledParentDirList = new ArrayList<>();
                            }
                            if (!dex.unintalledParentDirList.contains(filePathLowerCase)) {
                                dex.unintalledParentDirList.add(filePathLowerCase);
                            }
                        }
                        hasUnintalledParentDir = true;
                    }

                    // A file is skipped when its age disagrees with isInDate. Example with dateNum
                    // 3: a five-day-old file has matchInDate true and is counted when isInDate is
                    // false. A one-day-old file is skipped.
                    if (checkInDate) {
                        long diff = Math.abs(curTime - file2.mTime);
                        boolean matchInDate = diff > filterMilliSeconds;
                        if ((isInDate && matchInDate) || (!isInDate && !matchInDate)) {
                            continue;
                        }
                    }

                    long length = file2.mLength;
                    // Detection stops after the first match. Types 0, 1, 2 and 4 need more than 60
                    // KB, 512 KB, 1 MB and 10 KB. Example: a type 1 file of 600 KB is 614,400
                    // bytes, which is above 524,288, so dataType becomes 1.
                    if (needCheckMedia && !hasMediaFile) {
                        int subDataType = TypeMatcher.getFileType(file2.mName);
                        switch (subDataType) {
                            case 0:
                                if (length > 60 * 1024) {
                                    dataType = 3;
                                    hasMediaFile = true;
                                }
                                break;
                            case 1:
                                if (length > 512 * 1024) {
                                    dataType = 1;
                                    hasMediaFile = true;
                                }
                                break;
                            case 2:
                                if (length > 1024 * 1024) {
                                    dataType = 2;
                                    hasMediaFile = true;
                                }
                                break;
                            case 4:
                                if (length > 10 * 1024) {
                                    dataType = 4;
                                    hasMediaFile = true;
                                }
                                break;
                        }
                    }

                    // Size is counted whether or not the file is media.
                    totalSize += length;
                    ++totalCount;

                    ++subDirFileNum;
                    subDirAllTotalSize += length;

                    // .apk files are forwarded when isScanApk is on. Any other file is forwarded
                    // when isScanBigFile is on, and so is an .apk when isScanApk is off.
                    if (mAllDiskScanTask != null) {
                        if (isScanApk && file2.mName.toLowerCase(Locale.US).endsWith(".apk")) {
                            boolean result = mAllDiskScanTask.scanByTrashInfoPath(file2, filePath, rootPathLen, dex);
                            isContainSpecialFile = isContainSpecialFile || result;
                        } else if (isScanBigFile) {
                            boolean result = mAllDiskScanTask.scanByTrashInfoPath(file2, filePath, rootPathLen, dex);
                            isContainSpecialFile = isContainSpecialFile || result;
                        }
                    }
                }
            }
            // The entry's flag only ever turns on, so one match in any directory keeps it set.
            dex.hasApkFileOrBigFile = dex.hasApkFileOrBigFile || isContainSpecialFile;

            // Only folders without subfolders, with more than 20 entries, no forwarded match and
            // no date filter are cached.
            if ((mTrashBigFolderFastScan != null && !isContainSpecialFile && dirCountOut[0] == 0 && (count > 20 && dex.dateNum <= 0))) {
                mTrashBigFolderFastScan.addItem(item.mFile.getAbsolutePath().toLowerCase(Locale.US), subDirFileNum, subDirAllTotalSize, dataType, hasMediaFile);
            }
        }

        resultInfo.dataType = dataType;
        resultInfo.hasMediaFile = hasMediaFile;
        resultInfo.totalCount = totalCount;
        resultInfo.totalSize = totalSize;
        // A validated uninstalled-other entry records this root when a parent directory was found.
        // When media was found and clearType is still 0, it becomes 1 with a media description.
        if (dex.isUninstalledOtherItem && dex.isUninstalledOtherItemValid) {
            if (hasUnintalledParentDir) {
                if (dex.unintalledRootDirList == null) {
                    dex.unintalledRootDirList = new ArrayList<>();
                }

                dex.unintalledRootDirList.add(rootPath.toLowerCase(Locale.US));
            }

            if (dex.clearType == 0) {
                if (resultInfo.hasMediaFile) {
                    dex.clearType = 1;
                    dex.desc = TrashClearUtils.getResStringById(mContext, "clear_sdk_uninstalled_media", "Media Files");
                }
            }
        }

        return resultInfo;
    }

    @Override
    public void cancel() {
        // Local copy because loadScanList may null the field concurrently.
        TrashClearDatabaseHelper dbHelper = mDbHelper;
        if (dbHelper != null) {
            dbHelper.isCancelled = true;
        }

        if (mTrashScanRulePath != null) {
            mTrashScanRulePath.cancel();
        }

        // Helpers are flagged first, then the base cancel runs.
        super.cancel();
    }

    /**
     * Describes one path's source: its description, what it came from and an optional package.
     */
    public static class TrashComeFrom {
        public String path;
        public String pathDesc;
        public String comeFrom;
        public String packageName;
        public TrashComeFrom(String path, String pathDesc, String comeFrom, String packageName) {
            this.path = path;
            this.pathDesc = pathDesc;
            this.comeFrom = comeFrom;
            this.packageName = packageName;
        }
    }

    /**
     * Keyed by lowercase path; rebuilt whole by setTrashSource during init.
     */
    public HashMap<String, TrashComeFrom> mSrcPathMap;
    /**
     * Starts from directory descriptions in the database, whose comeFrom is the path itself.
     * Entries overwrite same-key records, later ones winning. Subs record the parent's desc and
     * package, wildcard subs also add each expanded path, and a parent path is added only when no
     * sub has the same path. An entry without subs maps its own path to its own desc.
     */
    public void setTrashSource(ArrayList<TrashInfoDex> scanTrashInfoList) {
        HashMap<String, TrashComeFrom> srcPathMap = new HashMap<>();

        TrashClearDatabaseHelper dbHelper = null;
        try {
            dbHelper = new TrashClearDatabaseHelper(mContext);

            // A database failure leaves the map without these descriptions; the entry loop below
            // still runs.
            HashMap<String, String> androidDirMap = dbHelper.getAndroidDirDesc();
            if (androidDirMap != null) {
                for (Map.Entry<String, String> androidDir : androidDirMap.entrySet()) {
                    TrashComeFrom source = new TrashComeFrom(androidDir.getKey(), androidDir.getValue(), androidDir.getKey(), null);
                    srcPathMap.put(source.path.toLowerCase(Locale.US), source);
                }
            }

        } catch (Exception e) {
        } finally {
            if (dbHelper != null) {
                dbHelper.closeDatabase();
            }
        }

        for (TrashInfoDex info : scanTrashInfoList) {
            if (info.subList != null && info.subList.size() > 0) {
                List<TrashInfoDex> subList = info.subList;

                ArrayList<String> allSubListPath = new ArrayList<>();
                for (TrashInfoDex subInfo : subList) {
                    String pathDesc = subInfo.desc;
                    // Uninstalled-other subs carry no path description.
                    if (subInfo.isUninstalledOtherItem) pathDesc = null;

                    // Each expanded path of a wildcard sub is stored separately, and the wildcard
                    // path itself is added below too.
                    if (subInfo.path.contains("*") && subInfo.multiPathList != null) {
                        for (String matchPath : subInfo.multiPathList) {
                            TrashComeFrom source = new TrashComeFrom(matchPath, pathDesc, info.desc, info.packageName);
                            srcPathMap.put(source.path.toLowerCase(Locale.US), source);
                            allSubListPath.add(subInfo.path);
                        }
                    }

                    TrashComeFrom sourceSub = new TrashComeFrom(subInfo.path, pathDesc, info.desc, info.packageName);
                    srcPathMap.put(sourceSub.path.toLowerCase(Locale.US), sourceSub);
                    allSubListPath.add(subInfo.path);
                }

                // The parent gets its own record only when no sub shares its path, so it does not
                // replace a sub's richer record.
                if (!allSubListPath.contains(info.path)) {
                    TrashComeFrom source = new TrashComeFrom(info.path, null, info.desc, null);
                    srcPathMap.put(source.path.toLowerCase(Locale.US), source);
                }
            } else {
                // For an entry without subs, comeFrom is the entry's own path.
                TrashComeFrom source = new TrashComeFrom(info.path, info.desc, info.path, info.packageName);
                srcPathMap.put(source.path.toLowerCase(Locale.US), source);
            }
        }

        // Assigned once at the end, so the field never exposes a partly built map.
        mSrcPathMap = srcPathMap;
    }
}
