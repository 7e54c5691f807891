/*
 * Wraps a storage trash-clear SDK and a process cleaner behind one reference-counted singleton
 * that scans for junk, builds selection lists and size summaries, and clears what the user
 * selected. The public scan and clear calls post messages to a private HandlerThread, whose
 * handler runs doScan and doClear away from the caller's thread. Each scanner reports its end
 * through its own callback, which sets a flag; checkAllScanFinished fires the scan-finish callback
 * once, when both sides are done or the scan was cancelled. Process results live in mProcessCate
 * and are merged into lists and summaries for the types that include memory. mTaskStatus and the
 * finish flags are read and written under mLock, and onDestroy tears everything down only when the
 * last getInstance caller releases it.
 */
package com.syrenor.calendar.clean.trashclear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.syrenor.calendar.clean.R;
import com.syrenor.calendar.clean.impl.process.ProcessClearForUiImpl;
import com.syrenor.calendar.clean.impl.process.ProcessClearImpl;
import com.syrenor.calendar.clean.pref.MainPref;
import com.syrenor.calendar.clean.utils.SysOptUtils;
import com.dratetor.cleansdk.IClear;
import com.dratetor.cleansdk.ResultSummaryInfo;
import com.dratetor.cleansdk.TrashClearSDKHelper2;
import com.dratetor.cleansdk.processclear.AppPackageInfo;
import com.dratetor.cleansdk.processclear.ICallbackScan2;
import com.dratetor.cleansdk.trashclear.TrashCategory;
import com.dratetor.cleansdk.trashclear.TrashClearUtils;
import com.dratetor.cleansdk.trashclear.TrashInfo;
import com.velredor.utils.ContextUtils;
import com.qihoo360.replugin.loader.b.PluginLocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrashClearHelper {

    /**
     * Keys of the map returned by getClearTips, one per kind of warned media.
     */
    public static final int TYPE_IMG = 0;
    public static final int TYPE_MUSIC = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_DOC = 3;

    /**
     * Values that select what getResultInfo, getClearList and clear cover; isContainProcess treats
     * 0, 2 and 3 as including the process category, and 3 and 4 take the one-key paths.
     */
    public static final int TRASH_TYPE_STORAGE_AND_MEMORY = 0;
    public static final int TRASH_TYPE_STORAGE = 1;
    public static final int TRASH_TYPE_MEMORY = 2;
    public static final int TRASH_TYPE_STORAGE_AND_MEMORY_ONEKEY = 3;
    public static final int TRASH_TYPE_STORAGE_ONEKEY = 4;

    /**
     * Message codes for TaskThreadHandler; only SCAN and CLEAR are handled there, and any other
     * code is ignored.
     */
    public static final int OPERATE_TYPE_ALL = 1;
    public static final int OPERATE_TYPE_SCAN = 2;
    public static final int OPERATE_TYPE_CLEAR = 3;

    protected String TAG = TrashClearHelper.class.getSimpleName();

    private final Context mContext;
    private final TrashClearSDKHelper2 mTrashClearSDK;
    private final ProcessClearForUiImpl mProcessClear;
    private final TrashClearCallbackHelper mCallbackHelper;
    private final TaskThreadHandler mTaskThreadHandler;
    private final HandlerThread mTaskThread;
    /**
     * Process category served for the pair (12, 31) in place of the SDK's category; rebuilt by
     * setProcessClearList after each process scan and after each process clear.
     */
    private TrashCategory mProcessCate;
    private static TrashClearHelper mTrashClearHelper;
    /**
     * 0 while idle, 4 while scanning and 5 while clearing; isScanning compares against 4.
     */
    private int mTaskStatus = 0;
    /**
     * Set when the scan-finish callback fires.
     */
    public long mScanFinishTime = 0;
    private final Object mLock = new Object();
    private List<String> mScanPathList;

    /**
     * Running totals filled by calWarnItem; getClearTips zeroes them at the start of every call,
     * so they only hold the sums of the latest call.
     */
    private long mWarnImageLength = 0L;
    private long mWarnMusicLength = 0L;
    private long mWarnVideoLength = 0L;
    private long mWarnDocLength = 0L;
    /**
     * Number of getInstance calls not yet matched by onDestroy; changed only under the class lock,
     * and teardown happens only when it reaches zero.
     */
    protected static int mCallNum = 0;
    // 是否扫描过程中被取消了
    private boolean isScanCancelled;
    /**
     * Per-scan finish flags: scan() resets them, each scanner's end callback sets its own, and
     * isScanFinishedAll makes sure the finish callback runs just once per scan.
     */
    private boolean isScanFinishedTrash;
    private boolean isScanFinishedProcess;
    private boolean isScanFinishedAll;

    /**
     * Of the actions in the filter, only the whitelist one is acted on: the changed entries go to
     * the SDK first, then the expand callback is told so the UI can reread the data.
     */
    private final BroadcastReceiver mWhiteListChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null) {
                return;
            }
            String action = intent.getAction();

            if ("com.dratetor.cleandroid.sdk.WHITELIST_CHANGED".equals(action)) {
                ArrayList<TrashInfo> list = intent.getParcelableArrayListExtra("whitelist_changed_list");
                mTrashClearSDK.onWhitelistChanged(list);
                mCallbackHelper.mExpandCallback.onDataChanged();
            }
        }
    };

    private final ProcessClearImpl.ScanListener mProcessScanListener = new ProcessClearImpl.ScanListener() {

        // Collects each entry reported during one process scan and is emptied when that scan
        // finishes.
        private final ArrayList<AppPackageInfo> mScanRecord = new ArrayList<AppPackageInfo>();

        @Override
        public void onStart() {

        }

        @Override
        public void onProgress(AppPackageInfo info, int size, int progress) {

            mScanRecord.add(info);
            // Process progress goes out on channel 2 with both numbers multiplied by 1024; for
            // example size 3 and progress 1 arrive as 3072 and 1024.
            mCallbackHelper.mScanCallback.onDataUpdate(2, size * 1024, progress * 1024);
        }

        @Override
        public void onFinished(int ret, int size, int num) {

            // The list is stored before checkAllScanFinished runs, so a listener reading results
            // inside onFinish already sees the new process category; false keeps only the selected
            // entries.
            isScanFinishedProcess = true;
            List<TrashInfo> processList = mProcessClear.getTrashList();
            setProcessClearList(processList, false);
            checkAllScanFinished();
            mScanRecord.clear();
        }
    };

    private final IClear.ICallbackScan mTrashScanCallback = new IClear.ICallbackScan() {

        @Override
        public void onStart() {

        }

        @Override
        public void onProgressUpdate(int type, int progress, String pkg) {

            mCallbackHelper.mScanCallback.onProgressUpdate(type, progress);
        }

        @Override
        public void onFoundJunk(int type, long size, long count, TrashInfo info) {
        }

        @Override
        public void onFoundJunk(long size, long count, TrashInfo info) {

            // Storage finds use channel 1 in onDataUpdate, which keeps them apart from the process
            // updates on channel 2.
            mCallbackHelper.mScanCallback.onDataUpdate(1, size, count);
        }

        @Override
        public void onSingleTaskEnd(int type, long size, long count) {

        }

        @Override
        public void onAllTaskEnd(boolean isCanceld) {

            // Marks the storage side done; the finish callback still waits for the process side
            // unless the scan was cancelled.
            isScanFinishedTrash = true;
            checkAllScanFinished();

            if (mCallNum == 0) {
                return;
            }
        }
    };

    private final IClear.ICallbackClear mTrashClearCallback = new IClear.ICallbackClear() {
        @Override
        public void onStart() {
            mCallbackHelper.mClearCallback.onStart();
        }

        @Override
        public void onProgressUpdate(int percent, int size, TrashInfo node) {
        }

        @Override
        public void onFinish(boolean isCanceld) {
            mCallbackHelper.mClearCallback.onFinish(isCanceld);
        }
    };

    /**
     * Creates the instance on the first call under the class lock and counts every call, so each
     * caller must later call onDestroy once for the instance to be released.
     */
    public static TrashClearHelper getInstance(Context mContext, String tag) {

        synchronized (TrashClearHelper.class) {
            if (null == mTrashClearHelper) {
                mTrashClearHelper = new TrashClearHelper(mContext, TrashClearHelper.class.getSimpleName());
            }
            mCallNum++;
            return mTrashClearHelper;
        }
    }

    protected TrashClearHelper(Context context, String tag) {

        mContext = context;
        TAG = tag;
        // The thread must be started before getLooper, since getLooper waits for the running
        // thread to prepare its looper; all scan and clear work then runs on it.
        mTaskThread = new HandlerThread(TAG);
        mTaskThread.start();
        mTaskThreadHandler = new TaskThreadHandler(mTaskThread.getLooper());

        mCallbackHelper = new TrashClearCallbackHelper();

        mTrashClearSDK = new TrashClearSDKHelper2(mContext);
        // The SDK gets a default type and its scan and clear callbacks before anything can trigger
        // a scan.
        mTrashClearSDK.setType(12, null);
        mTrashClearSDK.setCallback(mTrashScanCallback, mTrashClearCallback);

        mProcessClear = new ProcessClearForUiImpl(mContext, "mainUI");
        // This callback's methods do nothing; process scan progress and results reach this class
        // through mProcessScanListener, set on the next call.
        mProcessClear.setCallback(new ICallbackScan2() {

            @Override
            public void onStart() {

            }

            @Override
            public void onFoundJunk(long message, long message2, AppPackageInfo info) {

            }

            @Override
            public void onProgressUpdate(int percent, int size) {

            }

            @Override
            public void onFinished(int cleared_num) {

            }
        }, null);
        mProcessClear.setExtScanListener(mProcessScanListener);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dratetor.cleandroid.sdk.WHITELIST_CHANGED");
        filter.addAction("data_update");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mWhiteListChangedReceiver, filter);
    }

    public void setType(int type, int[] param) {

        mTrashClearSDK.setType(type, param);
    }

    /**
     * For each entry whose bundle carries a "subList", every child is counted instead of the entry
     * itself; a null or empty list gives an empty map. Only kinds with a total above zero get a
     * formatted message, so the map holds zero to four keys.
     */
    public HashMap<Integer, String> getClearTips(List<TrashInfo> clearList) {

        mWarnImageLength = 0;
        mWarnMusicLength = 0;
        mWarnVideoLength = 0;
        mWarnDocLength = 0;
        if (clearList != null) {
            for (TrashInfo info : clearList) {
                ArrayList<TrashInfo> list = info.bundle.getParcelableArrayList("subList");

                if (list != null) {
                    // Iterates over a copy of the child list.
                    ArrayList<TrashInfo> subList = new ArrayList<>(list);
                    for (TrashInfo subInfo : subList) {
                        calWarnItem(subInfo);
                    }
                } else {
                    calWarnItem(info);
                }
            }
        }

        HashMap<Integer, String> list = new HashMap<>();
        if (mWarnImageLength > 0) {
            list.put(TYPE_IMG, mContext.getString(R.string.sysclear_warn_image, SysOptUtils.getFormatSize(mWarnImageLength)));
        }
        if (mWarnMusicLength > 0) {
            list.put(TYPE_MUSIC, mContext.getString(R.string.sysclear_warn_music, SysOptUtils.getFormatSize(mWarnMusicLength)));
        }
        if (mWarnVideoLength > 0) {
            list.put(TYPE_VIDEO, mContext.getString(R.string.sysclear_warn_video, SysOptUtils.getFormatSize(mWarnVideoLength)));
        }
        if (mWarnDocLength > 0) {
            list.put(TYPE_DOC, mContext.getString(R.string.sysclear_warn_doc, SysOptUtils.getFormatSize(mWarnDocLength)));
        }

        return list;
    }

    /**
     * Counts only selected entries that are not whitelisted and have a size of at least 1. Types
     * 33 and 321 count only when clearType is 1, and then dataType 1, 2 and 3 go to music, video
     * and image. Type 35 maps dataType 0, 1, 2 and 4 to image, music, video and doc, and type 362
     * always counts as image. For example, type 35 with dataType 4 and size 2048 adds 2048 to
     * mWarnDocLength.
     */
    private void calWarnItem(TrashInfo info) {

        if (!info.isInWhiteList && info.isSelected) {
            if (info.size < 1) {
                return;
            }
            switch (info.type) {
                case 33:
                case 321:
                    if (1 == info.clearType) {
                        switch (info.dataType) {
                            case 1:
                                mWarnMusicLength += info.size;
                                break;
                            case 2:
                                mWarnVideoLength += info.size;
                                break;
                            case 3:
                                mWarnImageLength += info.size;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 35:
                    switch (info.dataType) {
                        case 0:
                            mWarnImageLength += info.size;
                            break;
                        case 1:
                            mWarnMusicLength += info.size;
                            break;
                        case 2:
                            mWarnVideoLength += info.size;
                            break;
                        case 4:
                            mWarnDocLength += info.size;
                            break;
                        default:
                            break;
                    }
                    break;
                case 362:
                    mWarnImageLength += info.size;
                    break;
                default:
                    break;
            }
        }
    }

    public TrashCategory getTrashClearCategory(int type) {

        return mTrashClearSDK.getTrashClearCategory(type);
    }

    /**
     * Linear search of category 32 for the first entry with this package name. Returns null when
     * the category or its list is missing, or when nothing matches; pkgName must not be null,
     * since equals is called on it.
     */
    public TrashInfo getAppCacheTrash(String pkgName) {

        TrashCategory category = getTrashClearCategory(32);
        if (category == null || category.trashInfoList == null) {
            return null;
        }

        for (TrashInfo info : category.trashInfoList) {
            if (pkgName.equals(info.packageName)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Only the pair (12, 31) is answered from the local process category; every other pair goes to
     * the SDK.
     */
    public TrashCategory getTrashClearCategory(int trashType, int categoryType) {
        if (12 == trashType) {
            if (31 == categoryType) {
                return mProcessCate;
            }
        }
        return mTrashClearSDK.getTrashClearCategory(trashType, categoryType);
    }

    /**
     * Starts from the SDK's list for the type, then adds the selected, non-whitelisted process
     * entries when dataType includes the process category.
     */
    public List<TrashInfo> getClearList(int type, int dataType) {

        List<TrashInfo> list = mTrashClearSDK.getClearList(type);

        if (isContainProcess(dataType)) {
            TrashCategory cate = getTrashClearCategory(12, 31);
            if (cate != null && cate.trashInfoList != null) {
                for (TrashInfo info : cate.trashInfoList) {
                    if (info.isSelected && !info.isInWhiteList) {
                        list.add(info);
                    }
                }
            }
        }
        return list;
    }

    public List<TrashInfo> getCategoryClearList(int trashType, int categoryType) {

        return mTrashClearSDK.getClearListForCategory(trashType, categoryType);
    }

    /**
     * Builds the summary by adding totals. Types 0 and 1 add the SDK's overall totals, types 0, 2
     * and 3 add the process category, and types 3 and 4 add categories 32, 33, 34, 323 and 36. For
     * example, type 3 sums the process category and those five categories but not the SDK's
     * overall totals, while type 2 sums only the process category. Categories that are missing add
     * nothing.
     */
    public ResultSummaryInfo getResultInfo(int type) {

        ResultSummaryInfo info = new ResultSummaryInfo();
        if (type == TRASH_TYPE_STORAGE_AND_MEMORY || TRASH_TYPE_STORAGE == type) {
            ResultSummaryInfo info2 = mTrashClearSDK.getResultInfo();
            info.size += info2.size;
            info.count += info2.count;
            info.selectedSize += info2.selectedSize;
            info.selectedCount += info2.selectedCount;
        }

        if (isContainProcess(type)) {
            TrashCategory cate = getTrashClearCategory(12, 31);
            if (cate != null) {
                info.size += cate.size;
                info.count += cate.count;
                info.selectedSize += cate.selectedSize;
                info.selectedCount += cate.selectedCount;
            }
        }

        if (TRASH_TYPE_STORAGE_AND_MEMORY_ONEKEY == type || TRASH_TYPE_STORAGE_ONEKEY == type) {
            int[] types = new int[] {32, 33, 34, 323, 36};
            TrashCategory cate = null;
            for (int t : types) {
                cate = getTrashClearCategory(12, t);
                if (cate != null) {
                    info.size += cate.size;
                    info.count += cate.count;
                    info.selectedSize += cate.selectedSize;
                    info.selectedCount += cate.selectedCount;
                }
            }
        }

        return info;
    }

    /**
     * Walks the five one-key categories plus the process category (31); categories that are
     * missing, or already at the requested state, are skipped, and the rest go through
     * onCateItemCliked.
     */
    public void setOneKeyItemsSelected(boolean isSelected) {

        int[] types = new int[] {32, 33, 34, 323, 36, 31};
        for (int t : types) {
            TrashCategory cate = getTrashClearCategory(12, t);
            if (cate == null || cate.isSelectedAll == isSelected) {
                continue;
            }

            cate.isSelectedAll = !isSelected;
            if (cate != null) {
                onCateItemCliked(cate);
            }
        }
    }

    /**
     * The process category is updated locally and then refreshed so its totals match the new
     * selection; every other category goes to the SDK.
     */
    public void onCateItemCliked(TrashCategory cate) {

        if (31 == cate.type) {
            TrashClearUtils.onSelectedChanged(cate);
            TrashClearUtils.refresh(cate);
        } else
            mTrashClearSDK.onSelectedChanged(cate);

    }

    /**
     * A process entry's selection is flipped, passed on to the process cleaner, and the process
     * category is refreshed so its selected size and count follow.
     */
    public void onItemChecked(TrashInfo info) {

        if (31 == info.type) {
            TrashClearUtils.onSelectedChanged(info, !info.isSelected);
            mProcessClear.onItemChecked(info);
            TrashClearUtils.refresh(getTrashClearCategory(12, 31));
        } else
            mTrashClearSDK.onSelectedChanged(info);
    }

    public synchronized void registerCallback(TrashClearCallbackHelper.TrashScanCallback scanCallback, TrashClearCallbackHelper.TrashClearCallback clearCallback, TrashClearCallbackHelper.TrashClearExpandCallback expandCallback) {

        mCallbackHelper.registerCallback(scanCallback, clearCallback, expandCallback);
    }

    public synchronized void unregisterCallback(TrashClearCallbackHelper.TrashScanCallback scanCallback, TrashClearCallbackHelper.TrashClearCallback clearCallback, TrashClearCallbackHelper.TrashClearExpandCallback expandCallback) {

        mCallbackHelper.unregisterCallback(scanCallback, clearCallback, expandCallback);
    }

    public void addWhiteList(TrashInfo info) {

        mTrashClearSDK.onWhitelistChanged(info);
    }

    /**
     * Resets the flags and sets status 4 under mLock, then calls onStart on the caller's thread
     * before the work is posted. Because isScanCancelled is reset here, a cancel made before
     * scan() has no effect on the new scan.
     */
    public void scan() {

        synchronized (mLock) {
            mTaskStatus = 4;

            isScanFinishedAll = false;
            isScanFinishedTrash = false;
            isScanFinishedProcess = false;
            isScanCancelled = false;
            mCallbackHelper.mScanCallback.onStart();
        }
        if (mTaskThreadHandler != null) {
            mTaskThreadHandler.sendEmptyMessage(OPERATE_TYPE_SCAN);
        }
    }

    public boolean isScanCancelled() {
        return isScanCancelled;
    }

    /**
     * Runs on the task thread. The cancel flag is checked before the process scan starts and again
     * before the SDK scan; when it is set, checkAllScanFinished reports a cancelled finish at
     * once. getScanPathList is called here so the path cache is filled on this thread.
     */
    private void doScan() {

        if (isScanCancelled) {
            checkAllScanFinished();
            return;
        }

        getScanPathList();

        if (mProcessClear != null) {
            // A running process clear is cancelled first, then polled every 100 ms for up to 5000
            // ms, which is 50 polls. The scan starts after that even if the clear still reports
            // itself as running.
            if (mProcessClear.mIsClearing) {
                mProcessClear.cancelClear();
                int time = 0;
                do {
                    SystemClock.sleep(100);
                    time += 100;// 每100ms轮询一次，最多等待5秒
                } while (mProcessClear.mIsClearing && time < 5000);
            }
            mProcessClear.scan(true);

        }
        if (isScanCancelled) {
            checkAllScanFinished();
            return;
        }
        mTrashClearSDK.scan();
    }

    public boolean isScanning() {

        return getTaskStatus() == 4;
    }

    public boolean isScanFinished() {

        return isScanFinishedAll;
    }

    /**
     * Clears storage and memory together.
     */
    public void clear() {
        clear(TRASH_TYPE_STORAGE_AND_MEMORY);
    }

    public void clear(int type) {

        if (mTaskThreadHandler != null) {
            Message msg = mTaskThreadHandler.obtainMessage();
            msg.what = OPERATE_TYPE_CLEAR;
            msg.arg1 = type;
            // -1 means the whole type is cleared rather than one category; doClear tests for it.
            msg.arg2 = -1;
            mTaskThreadHandler.sendMessage(msg);
        }
    }

    public void clear(int type, int categoryType) {

        if (mTaskThreadHandler != null) {
            Message msg = mTaskThreadHandler.obtainMessage();
            msg.what = OPERATE_TYPE_CLEAR;
            msg.arg1 = type;
            msg.arg2 = categoryType;
            mTaskThreadHandler.sendMessage(msg);
        }
    }

    /**
     * Runs on the task thread. Status is 5 while it works and 0 when it returns.
     */
    private void doClear(int type, int categoryType) {

        synchronized (mLock) {
            mTaskStatus = 5;
        }
        // Clear Process
        if (isContainProcess(type) && categoryType == -1 && mProcessCate != null) {
            ArrayList<TrashInfo> remains = new ArrayList<TrashInfo>();
            if (mProcessCate.trashInfoList != null) {
                mProcessClear.clear(mProcessCate.trashInfoList);
                for (TrashInfo info : mProcessCate.trashInfoList) {
                    // Entries left unselected were not cleared; passing them with clear=true
                    // rebuilds mProcessCate so it holds only what remains.
                    if (!info.isSelected) { // 未删除的进程，因反选存在残留
                        remains.add(info);
                    }
                }
            }
            setProcessClearList(remains, true);
        }

        // A single category is cleared through the SDK's two-argument call; otherwise one-key
        // types use clear(12) and the storage types use clear(). TRASH_TYPE_MEMORY matches no
        // case, so for type 2 only processes are cleared.
        if (categoryType != -1) {
            mTrashClearSDK.clear(13, categoryType);
        } else {
            switch (type) {
                case TRASH_TYPE_STORAGE_AND_MEMORY_ONEKEY:
                case TRASH_TYPE_STORAGE_ONEKEY:
                    mTrashClearSDK.clear(12);
                    break;
                case TRASH_TYPE_STORAGE:
                case TRASH_TYPE_STORAGE_AND_MEMORY:
                    mTrashClearSDK.clear();
                    break;
            }
        }

        synchronized (mLock) {
            mTaskStatus = 0;
        }
    }

    public int getTaskStatus() {

        synchronized (mLock) {
            return mTaskStatus;
        }
    }

    public long getClearHistory() {

        return mTrashClearSDK.getClearHistory();
    }

    /**
     * Returns false and keeps everything running while other callers still hold the instance. At
     * zero it unregisters the receiver, cancels the scan, destroys both cleaners, drops pending
     * scan and clear messages, quits the thread and clears the singleton, so the next getInstance
     * builds a new instance.
     */
    public boolean onDestroy(String clientName) {

        synchronized (TrashClearHelper.class) {
            mCallNum--;
            if (mCallNum != 0) {
                return false;
            }
            PluginLocalBroadcastManager.unregisterReceiver(PluginLocalBroadcastManager.getInstance(mContext), mWhiteListChangedReceiver);

            cancelScan();
            mTrashClearSDK.onDestroy();

            if (mProcessClear != null) {
                mProcessClear.destroy();
            }

            if (mTaskThreadHandler != null) {
                mTaskThreadHandler.removeMessages(OPERATE_TYPE_SCAN);
                mTaskThreadHandler.removeMessages(OPERATE_TYPE_CLEAR);
            }

            if (mTaskThread != null) {
                mTaskThread.quit();
            }
            mTrashClearHelper = null;

            return true;
        }
    }

    /**
     * Sets the flag before cancelling both scanners, so a doScan still in progress sees it at its
     * next check.
     */
    public synchronized void cancelScan() {

        isScanCancelled = true;
        if (mTrashClearSDK != null) {
            mTrashClearSDK.cancelScan();
        }
        if (mProcessClear != null) {
            mProcessClear.cancelScan();
        }
    }

    public synchronized void cancelClear() {

        if (mTrashClearSDK != null) {
            mTrashClearSDK.cancelClear();

        }
        if (mProcessClear != null) {
            mProcessClear.cancelClear();
        }
    }

    /**
     * Built once and cached for the lifetime of the instance.
     */
    public synchronized List<String> getScanPathList() {

        if (mScanPathList == null) {
            mScanPathList = TrashClearUtils.getScanList(mContext);

        }
        return mScanPathList;
    }

    /**
     * Reads the stored clear time from preferences. Returns true when none is stored (0) or when
     * it is at least 120000 ms away in either direction; the absolute value also covers a clock
     * set back. For example, a time stored 60 s ago gives false, and one stored 130 s ago gives
     * true.
     */
    public static boolean isClearFinished() {

        long clearTime = MainPref.getLong(ContextUtils.getApplicationContext(), "clear_trashclear_status", 0L);
        long intervalValue = System.currentTimeMillis() - clearTime;
        if (clearTime == 0L)
            return true;
        if (Math.abs(intervalValue) >= 2 * 60 * 1000) { // 2min
            return true;
        }
        return false;
    }

    /**
     * A null or empty list gives an empty category 31. Otherwise clear=true keeps every entry and
     * clear=false keeps only the selected ones; refresh then recomputes the totals. For example,
     * three entries with two selected and clear=false give a category of two.
     */
    private void setProcessClearList(List<TrashInfo> list, boolean clear) {

        if (list != null && list.size() != 0) {
            TrashCategory cate = new TrashCategory(31);
            ArrayList<TrashInfo> clearList = new ArrayList<TrashInfo>();

            if (list != null) {
                for (TrashInfo info : list) {
                    if (clear) {
                        clearList.add(info);
                    } else {
                        if (info.isSelected) {
                            clearList.add(info);
                        }
                    }
                }
            }
            cate.trashInfoList = clearList;
            TrashClearUtils.refresh(cate);
            mProcessCate = cate;
        } else {
            mProcessCate = new TrashCategory(31);
        }
    }

    /**
     * Bound to mTaskThread's looper, so posted scans and clears are handled one at a time, in the
     * order they were sent.
     */
    class TaskThreadHandler extends android.os.Handler {

        public TaskThreadHandler(Looper looper) {

            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case OPERATE_TYPE_SCAN:
                    doScan();
                    break;
                case OPERATE_TYPE_CLEAR:
                    doClear(msg.arg1, msg.arg2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Called from both scanners' end callbacks and from the cancel paths in doScan. A cancel ends
     * the scan even if one side is still running, and isScanFinishedAll keeps a later call from
     * firing onFinish a second time for the same scan.
     */
    private void checkAllScanFinished() {
        Log.i("kcc", "checkAllScanFInish", new Exception());
        synchronized (mLock) {
            if ((isScanFinishedProcess && isScanFinishedTrash) || isScanCancelled) {
                if (!isScanFinishedAll) {
                    mTaskStatus = 0;
                    isScanFinishedAll = true;
                    mScanFinishTime = System.currentTimeMillis();
                    mCallbackHelper.mScanCallback.onFinish(isScanCancelled);
                }
            }
        }
    }

    /**
     * True for types 0, 2 and 3 and false for 1 and 4.
     */
    private boolean isContainProcess(int type) {

        return type == TRASH_TYPE_STORAGE_AND_MEMORY || TRASH_TYPE_STORAGE_AND_MEMORY_ONEKEY == type || TRASH_TYPE_MEMORY == type;
    }
}
