/*
 * Bridges a background process-clearing engine to a cleaner screen: it scans running apps, turns
 * each into one or two TrashInfo rows, and kills the rows the user selected. During a scan the
 * engine's progress callbacks build rows into a working list. When the scan finishes, that list is
 * sorted and published into a process-wide cache singleton that later screens read back. Clearing
 * rebuilds the cached list without the chosen rows, then asks the engine to kill processes by pid
 * or by package name. Engine progress and finish events are posted to a main-looper handler so the
 * UI callbacks run on the main thread. Callers set callbacks, call scan (which creates the engine
 * lazily), then clear, remove or toggle rows, and finally destroy.
 */
package com.syrenor.calendar.clean.impl.process;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.syrenor.calendar.clean.pref.MainPref;
import com.dratetor.cleancore.opti.utils.Utils;
import com.dratetor.cleansdk.ResultSummaryInfo;
import com.dratetor.cleansdk.processclear.AppPackageInfo;
import com.dratetor.cleansdk.processclear.ICallbackClear;
import com.dratetor.cleansdk.processclear.ICallbackScan2;
import com.dratetor.cleansdk.processclear.ProcessClearEnv;
import com.dratetor.cleansdk.sdk.utils.ClearSDKUtils;
import com.dratetor.cleansdk.sdk.utils.SystemUtils;
import com.dratetor.cleansdk.trashclear.TrashCategory;
import com.dratetor.cleansdk.trashclear.TrashClearUtils;
import com.dratetor.cleansdk.trashclear.TrashInfo;
import com.dratetor.cleansdk.whitelist.IWhitelist;
import com.dratetor.cleansdk.whitelist.WhitelistInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProcessClearForUiImpl {

    private static final boolean DEBUG = false;
    private static final String TAG = "ProcessClearForUiImpl";

    /**
     * Bundle key set on a kill row when the engine marked the app with the "importance" extra.
     */
    public static final String IS_NEED_ACCESS_CLEAR = "a_clear";
    /**
     * Bundle key on every kill row; it is true only when the app is a system core package.
     */
    public static final String IS_NEED_SHOW_INSERT_USER_WHITE = "s_usr_white";
    /**
     * Bundle key holding the pids of a cache row; clear() kills by these pids instead of by
     * package name.
     */
    private static final String CLEAR_PID_LIST = "clr_pids";

    private final Context mContext;
    private ICallbackClear mClearCallback;
    private ICallbackScan2 mScanCallback;
    private ProcessClearImpl.ScanListener extScanListener;
    private String mType;
    /**
     * Reset by each clear(list, ...) call; counts every row in the passed list, selected or not.
     */
    public int mClearCount;
    /**
     * Sum of the size field of every row in the passed list, again regardless of selection;
     * updateStatistics records it.
     */
    public int mClearSize;
    /**
     * Set when a clear starts and reset by notifyClearFinished; it gates the progress and finish
     * messages.
     */
    public boolean mIsClearing;
    /**
     * Set by destroy(true) while a clear runs, so the clear listener uninitialises the engine once
     * the clear ends.
     */
    private boolean mNeedWaitingClearFinished;
    /**
     * Static, so the flag is shared by all instances; isNeedReload skips a rescan while any clear
     * is running.
     */
    public static boolean sIsClearing = false;
    private final MyClearProgressHandler mUiHandler;
    private ProcessClearImpl mProcessClear = null;
    private long mTotalMemory = 0;
    private long mFreeMemory = 0;
    private boolean mIsRootServiceRunning;
    private IWhitelist mWhiteBlacList = null;
    private PackageManager mPackageManager = null;
    private boolean hasRealGetTasksPer;
    /**
     * Lazily taken from the process-wide singleton, so every instance reads and writes the same
     * cached list.
     */
    private ProcessClearCacheData mClearData;
    /**
     * Working list of rows: filled during a scan, rebuilt from the cache otherwise, and replaced
     * by the sorted result in tempDataToCacheData.
     */
    private final List<TrashInfo> mProcessTrashTempList = new ArrayList<>();

    public final static String KEY_HAS_GOTO_OTHER_APP = "key_has_goto_other_app";
    /**
     * Passed unchanged to both the engine's scan and its clear.
     */
    private int mProcessClearType = 2;
    private static final long ROOT_CHECK_TIME = 30 * 1000;

    public void setProcessClearType(int type) {
        mProcessClearType = type;
    }

    private final int MSG_KILL_FINISH = 2;
    private final int MSG_KILL_CANCEL = 3;
    private final int MSG_UPDATE_PROGRESSBAR = 4;

    public void setExtScanListener(ProcessClearImpl.ScanListener l) {
        this.extScanListener = l;
    }

    /**
     * A null argument leaves the current callback in place, so this method can replace a callback
     * but never clear one; destroy does that.
     */
    public void setCallback(final ICallbackScan2 sc, final ICallbackClear cc) {
        if (sc != null) {
            if (mScanCallback != sc) {
                mScanCallback = sc;
            }
        }

        if (cc != null) {
            if (mClearCallback != cc) {
                mClearCallback = cc;
            }
        }
    }

    /**
     * Creates and initialises the engine on first use; force makes a fresh scan run even while the
     * cached result is still valid.
     */
    public void scan(boolean force) {
        if (mProcessClear == null) {
            initProcessClear();
        }

        if (mProcessClear != null) {
            scanImpl(force);
        }
    }

    /**
     * The callbacks are dropped at once, so no later event reaches the UI. With b true during a
     * clear, teardown waits for the clear listener's onFinished.
     */
    public void destroy(boolean b) {
        sIsClearing = false;
        mScanCallback = null;
        mClearCallback = null;

        if (b) {
            if (mIsClearing) {
                mNeedWaitingClearFinished = true;
            } else {
                unInitProcessClear();
            }
        } else {
            unInitProcessClear();
        }
    }

    public void destroy() {
        destroy(false);
    }

    /**
     * Does nothing while a scan is already running, so no callback fires for that call.
     */
    private void scanImpl(final boolean forceReScan) {
        try {
            if (mProcessClear != null && !mProcessClear.isScanning()) {
                // A fresh scan empties both the working list and the cached list, then lets
                // mScanListener refill them.
                if (isNeedReload() || forceReScan) {
                    if (mProcessTrashTempList != null) {
                        mProcessTrashTempList.clear();
                    }
                    getProcessClearCacheData().reset();
                    mProcessClear.scan(mProcessClearType, mScanListener);
                } else {
                    if (mProcessTrashTempList != null) {
                        mProcessTrashTempList.clear();
                        List<TrashInfo> tempList = getTrashList();
                        if (tempList != null) {
                            mProcessTrashTempList.addAll(tempList);
                        }
                    }
                    if (mScanCallback != null) {
                        mScanCallback.onFinished(0);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is reported as a finish code of -1.
            if (mScanCallback != null) {
                mScanCallback.onFinished(-1);
            }
        }

    }

    private void initProcessClear() {
        if (mProcessClear == null) {
            mProcessClear = new ProcessClearImpl();
            if (mProcessClear != null) {
                // An empty type is replaced with "unknown" before it is handed to the engine.
                if (TextUtils.isEmpty(mType)) {
                    mType = "unknown";
                }
                // Passes the application context, so the engine holds no reference tied to the
                // caller's own context.
                mProcessClear.init(mContext.getApplicationContext(), mType);
                mProcessClear.setOption("kill_process_by_flag", "on");
            }
        }
    }

    private void unInitProcessClear() {
        if (mProcessClear != null) {
            mProcessClear.unInit();
        }
    }

    /**
     * Clears the whole cached list; each row's own isSelected still decides whether it is killed.
     */
    public boolean clear() {
        TrashCategory trashCategory = getProcessClearCacheData().getTrashClearCategory();
        if (trashCategory != null && trashCategory.trashInfoList != null) {
            return clear(trashCategory.trashInfoList);
        }
        return false;
    }

    public boolean clear(List<TrashInfo> list) {
        return clear(list, false);
    }

    /**
     * Kills every working-list row of one package. With treatAllSelected true, the rows are killed
     * whatever their checkbox state.
     */
    public boolean clear(String packageName, boolean treatAllSelected) {
        List<TrashInfo> list = getListByName(packageName);
        if (list != null && !list.isEmpty()) {
            return clear(list, treatAllSelected);
        }
        return false;
    }

    /**
     * Drops the package's rows from the list without killing anything. An empty match still
     * returns true, and it returns false only when the working list is empty or the name is empty.
     */
    public boolean remove(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            List<TrashInfo> list = getListByName(packageName);
            if (list != null) {
                tempDataToCacheData(list);
                return true;
            }
        }
        return false;
    }

    /**
     * Skips the 30-second stamp when treatAllSelected is true. That stamp is what lets
     * isNeedReload reuse the cache right after a normal clear.
     */
    public boolean clear(List<TrashInfo> list, boolean treatAllSelected) {
        if (list != null && !list.isEmpty()) {
            if (!treatAllSelected) {
                getProcessClearCacheData().setExpiredTime();
            }
        }
        mClearCount = 0;
        mClearSize = 0;
        if (list == null) {
            return false;
        }

        if (mProcessClear == null) {
            return false;
        }

        mIsClearing = true;
        sIsClearing = true;

        List<String> pkgNameList = new ArrayList<>();
        List<String> killPidList = new ArrayList<>();

        List<TrashInfo> removeList = new ArrayList<>();
        boolean findPidInfo = false;
        // Each chosen row contributes its pids if it has a pid array (cache rows); otherwise it
        // contributes its package name (kill rows).
        for (TrashInfo info : list) {
            mClearCount++;
            mClearSize += info.size;
            if (treatAllSelected || info.isSelected) {
                int[] pidList = info.bundle.getIntArray(CLEAR_PID_LIST);
                if (pidList != null && pidList.length > 0) {
                    findPidInfo = true;
                    for (int pid : pidList) {
                        killPidList.add(String.valueOf(pid));
                    }
                    removeList.add(info);
                } else {
                    pkgNameList.add(info.packageName);
                    removeList.add(info);
                }
            }
        }
        // A normal clear updates the statistics and removes only the processed rows from the list.
        if (!treatAllSelected) {
            updateStatistics();
            tempDataToCacheData(removeList);
        } else {
            // A forced clear with pid rows removes just the passed rows. A forced clear by package
            // removes every row of each package, both the kill row and the cache row.
            if (findPidInfo) {
                tempDataToCacheData(list);
            } else {
                if (list != null) {
                    for (TrashInfo info : list) {
                        List<TrashInfo> trashInfos = getListByName(info.packageName);
                        if (trashInfos != null) {
                            tempDataToCacheData(trashInfos);
                        }
                    }
                }
            }
        }
        // Only a synchronous exception makes this false; the outcome arrives later through
        // mClearListener.
        boolean result = true;
        try {
            if (mProcessClear != null)
                mProcessClear.clear(mProcessClearType, killPidList, pkgNameList, mClearListener, treatAllSelected);
        } catch (Exception e) {
            result = false;
        }
        return result;

    }


    /**
     * The "left the app" flag is read and reset first, so it is used up even when an invalid cache
     * forces the reload anyway.
     */
    private boolean isNeedReload() {
        boolean has = hasGotoOtherApp(mContext);
        // Example: a clear 10 s ago leaves the cache valid. A running clear then blocks the
        // reload, and otherwise the reload happens only if the user visited another app.
        if (has) setHasGotoOtherApp(mContext, false);
        if (!getProcessClearCacheData().isCacheValid())
            return true;
        else if (sIsClearing)
            return false;
        return has;
    }


    public int getMemoryUsedPercent() {
        return getMemoryUsedPercent(0);
    }

    /**
     * Total and free memory are read only on the first call and reused afterwards. kb is
     * subtracted as memory about to be freed. Example: total 4,000,000, free 1,000,000, kb 0 gives
     * 3,000,000 * 100 / 4,000,000 = 75. Results of 100 or more are shown as 99.
     */
    public int getMemoryUsedPercent(long kb) {
        if (mTotalMemory == 0) {
            try {
                mTotalMemory = Utils.getMemoryTotalKb();
                mFreeMemory = Utils.getMemoryFreeKb();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int per = Math.round((float) (mTotalMemory - mFreeMemory - kb) * 100 / mTotalMemory);
        return per >= 100 ? 99 : per;
    }

    /**
     * @param pkgName 包名
     * @return 该pkgName所有的项
     */
    private List<TrashInfo> getListByName(final String pkgName) {
        // Returns null when the working list is empty and an empty list when nothing matches;
        // callers treat these two cases differently.
        if (mProcessTrashTempList != null && !mProcessTrashTempList.isEmpty()) {
            List<TrashInfo> list = new ArrayList<>();
            for (TrashInfo info : mProcessTrashTempList) {
                if (info.packageName.equals(pkgName)) {
                    list.add(info);
                }
            }
            return list;
        }
        return null;
    }

    /**
     * 更新用户白名单中 packageName 的记录
     *
     * @param packageName
     * @param b           true 时记录的 flag 为 0，并从当前列表中去掉该包名的项；false 时 flag 为 1
     */
    public boolean saveUserWhiteList(String packageName, boolean b) {
        // The whitelist is created and initialised once, then reused for later calls.
        if (mWhiteBlacList == null) {
            mWhiteBlacList = ClearSDKUtils.getWhitelistImpl(mContext);
            mWhiteBlacList.init(1);
        }
        if (mWhiteBlacList != null) {
            WhitelistInfo info = new WhitelistInfo();
            info.packageName = packageName;
            info.flag = b ? 0 : 1;
            // The entry is saved right after insert, so each call writes the whitelist out.
            mWhiteBlacList.insert(info);

            mWhiteBlacList.save();
            if (b) {
                List<TrashInfo> list = getListByName(packageName);
                if (list != null && !list.isEmpty()) {
                    tempDataToCacheData(list);
                }
            }
            return true;
        }
        return false;
    }

    public boolean isScanning() {
        return mProcessClear != null ? mProcessClear.isScanning() : false;
    }

    /**
     * Turns one scanned app into rows: a kill row, plus a cache row when showAccessInCache is
     * true. Apps that produce no row are left out of the list.
     */
    private void buildItemForUi(final AppPackageInfo info) {
        if (info == null)
            return;

        boolean showAccessInCache = false;

        // showAccessInCache needs this flag, so its value here decides whether cache rows can
        // appear at all.
        mIsRootServiceRunning = false;
        if (mIsRootServiceRunning &&
                !hasRealGetTasksPer &&
                info.clearablePids != null &&
                info.clearablePids.length > 0) {
            showAccessInCache = true;
        }

        int clearType = info.getClearType();
        int packageType = ProcessClearImpl.getPackageType(info);

        /*
         * 每个 app 可拆分为两项：一项为杀进程显示，一项为进程缓存显示（showAccessInCache 时）
         */
        if (clearType == ProcessClearEnv.CLEAR_TYPE_KEEP) {
            if (info.flag == ProcessClearEnv.FLAG_USER_WHITE ||
                    info.flag == ProcessClearEnv.FLAG_SUPER_WHITE
                    ) {
                return;
            }
            if (packageType != ProcessClearImpl.SYSTEM_CORE_PACKAGE) {
                addToShowList(info, clearType, packageType, false, showAccessInCache);
            }
            if (showAccessInCache) {
                addToShowList(info, clearType, packageType, true, showAccessInCache);
            }
        } else if (clearType == ProcessClearEnv.CLEAR_TYPE_CORE) {
            if (showAccessInCache) {
                addToShowList(info, clearType, packageType, true, showAccessInCache);
            }
        } else {
            // Apps that are not preselected are hidden when their flag is FLAG_HIDE or
            // FLAG_USER_WHITE. Preselected apps always get a kill row.
            if (!ProcessClearImpl.shouldSelect(mContext, info, clearType)) {
                if (info.flag != ProcessClearEnv.FLAG_HIDE && info.flag != ProcessClearEnv.FLAG_USER_WHITE) {
                    addToShowList(info, clearType, packageType, false, showAccessInCache);
                }
                if (showAccessInCache) {
                    addToShowList(info, clearType, packageType, true, showAccessInCache);
                }
            } else {
                addToShowList(info, clearType, packageType, false, showAccessInCache);
                if (showAccessInCache) {
                    addToShowList(info, clearType, packageType, true, showAccessInCache);
                }
            }
        }
    }

    /**
     * Builds one row, appends it to the working list, and reports its size to the scan callback
     * when the row is selected.
     */
    private void addToShowList(final AppPackageInfo info, final int clearType, final int packageType
            , final boolean isCacheClear, final boolean showAccessInCache) {
        TrashInfo uiInfo = new TrashInfo();
        // 31 matches the TrashCategory(31) that the cache singleton holds.
        uiInfo.type = 31;
        uiInfo.packageName = info.packageName;
        uiInfo.desc = SystemUtils.getAppName(info.packageName, mPackageManager);

        if (isCacheClear) {
            // A cache row with no clearable memory is dropped before it reaches the list.
            if (info.clearMemory <= 0) {
                return;
            }
            uiInfo.dataType = 0;
            uiInfo.size = info.clearMemory;
            Boolean isSelected = ChoiceState.getInstance(mContext).getChoiceState(info.packageName, clearType);
            // With no saved choice (null), cache rows default to selected.
            if (isSelected == null || isSelected) {
                uiInfo.isSelected = true;
            } else {
                uiInfo.isSelected = false;
            }
            uiInfo.bundle.putIntArray(CLEAR_PID_LIST, info.clearablePids);
            uiInfo.clearAdvice = "cache";
        } else {
            // The engine's flag becomes dataType, which is part of the key tempDataToCacheData
            // uses to match rows.
            uiInfo.dataType = info.flag;
            if (showAccessInCache) {
                //减去后台缓存部分
                int bgMemory = info.usedMemory - info.clearMemory;
                if (bgMemory > 0) {
                    uiInfo.size = 1024 * bgMemory;
                } else {
                    uiInfo.size = info.usedMemory * 1024;
                }
            } else {
                uiInfo.size = info.usedMemory * 1024;
            }
            uiInfo.clearType = clearType;
            if (uiInfo.bundle != null) {
                uiInfo.bundle.putBoolean(IS_NEED_SHOW_INSERT_USER_WHITE, packageType == ProcessClearImpl.SYSTEM_CORE_PACKAGE);
            }
            boolean needAccessClear = info.bundle.getBoolean("importance");
            if (needAccessClear) {
                uiInfo.bundle.putBoolean(IS_NEED_ACCESS_CLEAR, needAccessClear);
            }


            int killFlag = info.bundle.getInt("killFlag", 0);
            if (killFlag != 0) {
                uiInfo.bundle.putInt("killFlag", killFlag);
            }
            boolean isSelect = ProcessClearImpl.shouldSelect(mContext, info, clearType);
            uiInfo.isSelected = isSelect;
        }

        // mTotalSize is a running total of selected sizes since the scan started. It is passed
        // with each new row's size.
        if (uiInfo.isSelected && mScanCallback != null) {
            mTotalSize += uiInfo.size;
            try {
                mScanCallback.onFoundJunk(mTotalSize, uiInfo.size, null);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        mProcessTrashTempList.add(uiInfo);
    }

    /**
     * Reset in mScanListener.onStart and increased only by selected rows in addToShowList.
     */
    private int mTotalSize = 0;

    public List<TrashInfo> getTrashList() {
        TrashCategory trashCategory = getProcessClearCacheData().getTrashClearCategory();
        if (trashCategory != null && trashCategory.trashInfoList != null) {
            return trashCategory.trashInfoList;
        }
        return null;
    }

    public void cancelScan() {
        if (mProcessClear != null) {
            mProcessClear.cancelScan();
        }
    }

    /**
     * Returns a new list of the cached rows that are selected and not whitelisted.
     */
    public List<TrashInfo> getClearList() {
        return getProcessClearCacheData().getClearList();
    }

    private final ProcessClearImpl.ScanListener mScanListener = new ProcessClearImpl.ScanListener() {
        @Override
        public void onStart() {
            mTotalSize = 0;
            if (mScanCallback != null) {
                mScanCallback.onStart();
            }
            if (extScanListener != null) {
                extScanListener.onStart();
            }
        }

        @Override
        public void onFinished(int curNum, int ignoreSystemNum, int ignoreTopNum) {
            // The sorted list is published before the callbacks fire, so getTrashList already
            // returns this scan's result inside them.
            tempDataToCacheData();
            if (mScanCallback != null) {
                mScanCallback.onFinished(0);
            }
            if (extScanListener != null) {
                extScanListener.onFinished(curNum, ignoreSystemNum, ignoreTopNum);
            }
        }

        @Override
        public void onProgress(AppPackageInfo info, int total, int step) {

            // Rows are built only when a UI scan callback is set. Without one, a scan leaves the
            // working list empty.
            if (mScanCallback != null) {
                buildItemForUi(info);
            }
            if (extScanListener != null) {
                // The external listener gets the engine's memory totals instead of per-app step
                // counts.
                extScanListener.onProgress(info, mProcessClear.mTotalMem, mProcessClear.mScanClearMem);
            }
        }
    };

    private final ProcessClearImpl.ClearListener mClearListener = new ProcessClearImpl.ClearListener() {
        // Running total of cleared sizes for the current clear, reset in onStart.
        int mTotalMem = 0;

        @Override
        public void onStart() {
            if (mClearCallback != null) {
                mClearCallback.onStart();
            }
            mTotalMem = 0;
        }

        @Override
        public void onFinished(int clearTrashType, int clearSize, int clearCount) {
            sIsClearing = false;
            // A nonzero clear type is reported as a cancel. The amount passed to the UI is always
            // 0 here.
            notifyClearFinished(clearTrashType != 0, 0, clearCount);

            // Completes a destroy(true) that arrived during the clear.
            if (mNeedWaitingClearFinished) {
                if (mProcessClear != null) {
                    mProcessClear.unInit();
                }
            }
        }

        @Override
        public void onProgress(int clearTrashType, String pkgName, int clearedSize, int clearedCount, int clearCount) {
            mTotalMem += clearedSize;
            notifyClearProgress(pkgName, clearedCount, clearCount, clearedSize, mTotalMem);
        }
    };

    /**
     * Rows in removeList are matched by a string key, not by identity. For example, a kill row
     * keys as "null" + clearType + package + flag, because its clearAdvice is null. The remaining
     * rows are split into selected and unselected, each sorted by size, largest first. Selected
     * rows come first. The result replaces the working list and becomes the cached list.
     */
    private void tempDataToCacheData(List<TrashInfo> removeList) {
        ArrayList<TrashInfo> hasSelectedList = new ArrayList<>();
        List<TrashInfo> noSelectedList = new ArrayList<>();
        // With an empty working list nothing changes, not even the cache.
        if (mProcessTrashTempList == null || mProcessTrashTempList.isEmpty()) {
            return;
        }
        Set<String> removeTrashSet = new HashSet<>();
        if (removeList != null && !removeList.isEmpty()) {
            for (TrashInfo currentTrash : removeList) {
                removeTrashSet.add("" + currentTrash.clearAdvice + currentTrash.clearType + currentTrash.packageName + currentTrash.dataType);
            }
        }
        for (TrashInfo trashInfo : mProcessTrashTempList) {
            if (removeTrashSet.contains("" + trashInfo.clearAdvice + trashInfo.clearType + trashInfo.packageName + trashInfo.dataType)) {
                continue;
            }
            if (trashInfo.isSelected) {
                hasSelectedList.add(trashInfo);
            } else {
                noSelectedList.add(trashInfo);
            }
        }

        try {
            MemComparator comComparator = new MemComparator();
            Collections.sort(hasSelectedList, comComparator);
            Collections.sort(noSelectedList, comComparator);
            hasSelectedList.addAll(noSelectedList);
            mProcessTrashTempList.clear();
            mProcessTrashTempList.addAll(hasSelectedList);
            // The cache keeps the hasSelectedList object itself, while the working list holds its
            // own copy of the same rows.
            getProcessClearCacheData().setList(hasSelectedList);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void tempDataToCacheData() {
        tempDataToCacheData(null);

    }

    /**
     * Orders rows by size, largest first. For example, sizes 10, 30 and 20 sort to 30, 20, 10;
     * equal sizes compare as 0.
     */
    public class MemComparator implements Comparator<TrashInfo> {

        @Override
        public int compare(TrashInfo lhs, TrashInfo rhs) {
            return lhs.size < rhs.size ? 1 :
                    (lhs.size > rhs.size ? -1 : 0);
        }
    }

    public ProcessClearCacheData getProcessClearCacheData() {
        if (mClearData == null) {
            mClearData = ProcessClearCacheData.getInstance();
        }
        return mClearData;
    }

    /**
     * Process-wide holder of the last scan result: the displayed category and its list, the time
     * of the last normal clear, and a summary marked dirty whenever the list changes.
     */
    public static class ProcessClearCacheData {
        private static final String TAG = "ProcessClearForUiImpl$ProcessClearCacheData";
        /**
         * Length of the window after setExpiredTime during which isCacheValid returns true.
         */
        private static final int EXPIRED_TIME = 1000 * 30;
        List<Integer> ids;
        private static ProcessClearCacheData mInstance;
        private ResultSummaryInfo mResultSummaryInfo;
        private boolean mDirtyResult;
        private TrashCategory mTrashClearCategory;

        /**
         * Synchronized, so concurrent callers get one shared instance whose category is already
         * initialised.
         */
        public static synchronized ProcessClearCacheData getInstance() {
            if (mInstance == null) {
                mInstance = new ProcessClearCacheData();
                if (mInstance != null) {
                    mInstance.init();
                }
            }
            return mInstance;
        }

        private synchronized void init() {
            if (mTrashClearCategory == null) {
                mTrashClearCategory = new TrashCategory(31);
            }
        }

        /**
         * Starts at 0, so the cache counts as invalid until the first normal clear. The exception
         * is when less than 30 s have passed since boot.
         */
        private long lastClearTime = 0;

        /**
         * Nulls the list, so getTrashList and clear() return null or false until a scan publishes
         * a new one.
         */
        public synchronized void reset() {
            if (mTrashClearCategory.trashInfoList != null) {
                mTrashClearCategory.trashInfoList = null;
            }
        }

        public synchronized void setExpiredTime() {
            lastClearTime = SystemClock.elapsedRealtime();
        }

        /**
         * Example: a clear at 100,000 ms and a check at 125,000 ms differ by 25,000, which is
         * within 30,000, so the cache is still valid.
         */
        public synchronized boolean isCacheValid() {
            return SystemClock.elapsedRealtime() - lastClearTime <= EXPIRED_TIME;
        }

        /**
         * The summary is rebuilt only when it is missing or the list changed since the last
         * rebuild.
         */
        public ResultSummaryInfo getResult() {
            if (mResultSummaryInfo == null || (mResultSummaryInfo != null && mDirtyResult)) {
                refreshResult();
            }
            return mResultSummaryInfo;
        }

        public TrashCategory getTrashClearCategory() {
            return mTrashClearCategory;
        }

        /**
         * A null list is ignored, which leaves the previous list and summary in place.
         */
        public synchronized void setList(ArrayList<TrashInfo> list) {
            if (mTrashClearCategory != null && list != null) {
                mTrashClearCategory.trashInfoList = list;
                notifyUpdateData();
                mDirtyResult = true;
            }
        }

        void notifyUpdateData() {

        }

        synchronized List<TrashInfo> getClearList() {
            if (mTrashClearCategory != null) {
                List<TrashInfo> list = mTrashClearCategory.trashInfoList;
                List<TrashInfo> removeList = new ArrayList<>();
                if (list != null) {
                    for (TrashInfo info : list) {
                        if (info.isSelected && !info.isInWhiteList) {
                            removeList.add(info);
                        }
                    }
                }
                return removeList;
            }
            return null;
        }

        /**
         * Refreshes the category's totals, then copies its size and count fields into the summary
         * and marks it current.
         */
        synchronized void refreshResult() {
            if (mTrashClearCategory != null) {
                TrashClearUtils.refresh(mTrashClearCategory);
                if (mResultSummaryInfo == null) {
                    mResultSummaryInfo = new ResultSummaryInfo();
                }

                if (mResultSummaryInfo != null) {
                    mResultSummaryInfo.size = mTrashClearCategory.size;
                    mResultSummaryInfo.selectedSize = mTrashClearCategory.selectedSize;
                    mResultSummaryInfo.count = mTrashClearCategory.count;
                    mResultSummaryInfo.selectedCount = mTrashClearCategory.selectedCount;
                }
            }
            mDirtyResult = false;
        }
    }

    /**
     * Stores the largest single clear size and the running sum of all clear sizes, then increments
     * the clear count. Example: a stored sum of 300 and mClearSize of 100 save 400 and raise the
     * count by one.
     */
    private void updateStatistics() {

        Context context = mContext;
        int HISTORY_MAX = MainPref.getInt(context, "m_m_m_sz", 0);
        if (mClearSize > HISTORY_MAX) {
            HISTORY_MAX = mClearSize;
            MainPref.setInt(context, "m_m_m_sz", HISTORY_MAX);
        }
        int HISTORY_AVER = MainPref.getInt(context, "m_m_a_sz", 0);
        int CLEAN_TIMES = MainPref.getInt(context, "m_m_cnt", 0);
        CLEAN_TIMES++;

        HISTORY_AVER += mClearSize;
        MainPref.setInt(context, "m_m_a_sz", HISTORY_AVER);

        MainPref.setInt(context, "m_m_cnt", CLEAN_TIMES);
        HISTORY_AVER /= CLEAN_TIMES;

    }

    /**
     * The choice is saved before the row changes, so it also applies to rows built by later scans.
     * Any failure to save is ignored.
     */
    public void onItemChecked(TrashInfo trashInfo) {
        if (trashInfo == null)
            return;
        try {
            ChoiceState.getInstance(mContext).setChoiceState(trashInfo.packageName, trashInfo.clearType, trashInfo.isSelected);
        } catch (Exception e) {
        }

        boolean found = false;
        if (mProcessTrashTempList != null) {
            // Only the first row with the same package and clearType is updated.
            for (TrashInfo info : mProcessTrashTempList) {
                if (info.packageName.equals(trashInfo.packageName) && info.clearType == trashInfo.clearType) {
                    info.isSelected = trashInfo.isSelected;
                    found = true;
                    break;
                }
            }
        }

        if (found)
            return;
    }

    /**
     * The mIsClearing guard lets only the first finish of a clear be posted. Clearing the flag
     * afterwards also blocks any later progress messages.
     */
    private void notifyClearFinished(boolean cancel, int amount, int count) {
        if (!mIsClearing) return;
        Message msg = new Message();
        msg.what = cancel ? MSG_KILL_CANCEL : MSG_KILL_FINISH;
        msg.arg1 = count;
        msg.arg2 = amount;
        mUiHandler.sendMessage(msg);
        mIsClearing = false;
    }

    /**
     * Any exception from the engine is ignored. The outcome reaches the UI through the clear
     * listener as a cancel or a finish.
     */
    public void cancelClear() {
        if (mProcessClear != null) {
            try {
                mProcessClear.cancelClear();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Sends the engine's cleared count as arg1 and its total count as arg2. The two size arguments
     * are not sent.
     */
    private void notifyClearProgress(final String pkgName, int appLeft, int totalClear,
                                     int currentKilled, int totalKilled) {
        if (!mIsClearing) return;
        Message msg = new Message();
        msg.what = MSG_UPDATE_PROGRESSBAR;
        msg.obj = pkgName;
        msg.arg1 = appLeft;
        msg.arg2 = totalClear;
        mUiHandler.sendMessage(msg);
    }

    /**
     * Bound to the main looper, so each callback runs on the main thread. It reads the callback
     * field at dispatch time, so after destroy queued messages reach no one.
     */
    private class MyClearProgressHandler extends Handler {
        MyClearProgressHandler() {
            super(Looper.getMainLooper());
        }

        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_KILL_FINISH:
                    if (mClearCallback != null) {
                        // A normal finish is reported as 0 and a cancel as 1.
                        mClearCallback.onFinished(0);
                    }
                    break;
                case MSG_KILL_CANCEL:
                    if (mClearCallback != null) {
                        mClearCallback.onFinished(1);
                    }
                    break;
                case MSG_UPDATE_PROGRESSBAR:
                    String pkg = (String) msg.obj;
                    int progress = msg.arg1;
                    int max = msg.arg2;
                    if (mClearCallback != null) {
                        // The UI sees progress as cleared count out of total count, with the
                        // package name last.
                        mClearCallback.onProgress(progress, max, null, -1, pkg);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public ProcessClearForUiImpl(final Context context, final String type) {
        mContext = context;
        mType = type;
        mUiHandler = new MyClearProgressHandler();
        mPackageManager = mContext.getPackageManager();
        try {
            // Tests only whether the platform's Manifest.permission class declares REAL_GET_TASKS,
            // not whether the permission is granted; a missing field leaves the flag false.
            Manifest.permission.class.getDeclaredField("REAL_GET_TASKS");
            hasRealGetTasksPer = true;
        } catch (NoSuchFieldException e) {
        }
    }

    /**
     * 标记是否切换到过其他应用
     *
     * @param context
     * @param has     用户切换到其他应用后，需要重新扫描
     */
    public static void setHasGotoOtherApp(Context context, boolean has) {
        // The preference is written only when the value changes.
        if (has != MainPref.getBoolean(context, KEY_HAS_GOTO_OTHER_APP, false)) {
            MainPref.setBoolean(context, KEY_HAS_GOTO_OTHER_APP, has);
        }
    }

    /**
     * 是否切换到过其他应用
     *
     * @param context
     * @return true 重新扫一次
     */
    public static boolean hasGotoOtherApp(Context context) {
        // A true value makes the next isNeedReload request a rescan and reset the flag.
        return MainPref.getBoolean(context, KEY_HAS_GOTO_OTHER_APP, false);
    }
}
