/*
 * Runs a junk scan and clear by handing the work to a trash-clear helper and, when
 * isContainProcess() is true, a process-clear helper, then merging their selections, totals and
 * callbacks into one view. scan(), clear() and clear(list) only post messages; TaskThreadHandler
 * runs doScan and doClear on a private HandlerThread. The anonymous callbacks at the bottom add up
 * the running sizes of both sources and forward them to the registered listeners.
 * checkAllScanFinished reports the end of the scan once the needed finish flags are set, or once
 * the scan is cancelled. mTaskStatus is 4 while scanning, 5 while clearing and 0 when idle, and is
 * guarded by mLock.
 */
package com.dratetor.cleansdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.dratetor.cleancore.opti.utils.Utils;
import com.dratetor.cleansdk.processclear.AppPackageInfo;
import com.dratetor.cleansdk.processclear.ICallbackScan2;
import com.dratetor.cleansdk.processclear.ProcessClearHelper;
import com.dratetor.cleansdk.sdk.utils.ClearSDKUtils;
import com.dratetor.cleansdk.sdk.utils.SharedPrefUtils;
import com.dratetor.cleansdk.trashclear.TrashCategory;
import com.dratetor.cleansdk.trashclear.TrashClearUtils;
import com.dratetor.cleansdk.trashclear.TrashInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseClearHelper implements IClear {
    /**
     * The constructor replaces this with its tag argument, which also names the worker thread.
     */
    protected String TAG = BaseClearHelper.class.getSimpleName();

    protected final Context mContext;


    /**
     * 处理任务线程
     */
    private final HandlerThread mTaskThread;
    /**
     * 处理任务线程的Handler
     */
    private final TaskThreadHandler mTaskThreadHandler;

    /**
     * Message codes that TaskThreadHandler maps to doScan, doClear() and doClear(list).
     */
    private static final int OPERATE_TYPE_SCAN = 2;
    private static final int OPERATE_TYPE_CLEAR = 3;
    private static final int OPERATE_TYPE_CLEAR_LIST = 4;

    /**
     * Each source sets its own flag from its end callback. isScanFinishedAll is set only by
     * checkAllScanFinished. scan() clears all four flags again.
     */
    private boolean isScanFinishedTrash;
    private boolean isScanFinishedProcess;
    private boolean isScanFinishedAll;
    private boolean isScanCancelled;

    //total size
    private long mTotalSizeTrash;
    /**
     * The latest running totals reported by each source. Callbacks from either source add both
     * pairs before forwarding, so listeners always see the combined figure.
     */
    private long mTotalSizeProcess;
    //clearable size
    private long mClearableSizeTrash;
    private long mClearableSizeProcess;

    /**
     * 任务状态
     */
    private int mTaskStatus = 0;
    /**
     * Loaded on the first doScan and reused by every later scan.
     */
    private List<String> mScanPathList;

    /**
     * Wall-clock milliseconds recorded when checkAllScanFinished declares the scan done. It stays
     * 0 until the first scan ends.
     */
    public long mScanFinishTime = 0;

    /**
     * Callback
     */
    private final CallbackScanHelper mCallbackScanHelper;
    private final CallbackClearHelper mCallbackClearHelper;

    /**
     * Objects
     */
    private final TrashClearSDKHelper2 mTrashClearSDK;
    /**
     * Stays null when isContainProcess() is false. Every use sits behind an isContainProcess()
     * check, so that method must give the same answer as it did at construction.
     */
    private ProcessClearHelper mProcessClear;
    /**
     * The type-31 category built from process results and served by getTrashCategory(12, 31). It
     * is null until a process scan finishes or doClear rebuilds it.
     */
    private TrashCategory mProcessCate;


    /**
     * Guards mTaskStatus and the completion check. It is a separate lock from the instance monitor
     * taken by the synchronized methods.
     */
    private final Object mLock = new Object();

    private boolean isDestroy;

    /**
     * Builds and starts the worker thread and both inner helpers, wiring their callbacks before
     * any scan can run. It also registers the whitelist receiver, which only destroy()
     * unregisters.
     */
    public BaseClearHelper(Context ctx, String tag) {

        mContext = ctx;
        TAG = tag;
        mTaskThread = new HandlerThread(TAG);
        // The thread must be started before getLooper(), which returns null for a thread that is
        // not alive.
        mTaskThread.start();

        mTaskThreadHandler = new TaskThreadHandler(mTaskThread.getLooper());

        mCallbackScanHelper = new CallbackScanHelper();
        mCallbackClearHelper = new CallbackClearHelper();


        mTrashClearSDK = new TrashClearSDKHelper2(mContext);
        // Type 11 with no subtypes is the default until setScanParams overrides it.
        mTrashClearSDK.setType(11, null);
        mTrashClearSDK.setCallback(mTrashScanCallback, mTrashClearCallback);


        if (isContainProcess()) {
            mProcessClear = new ProcessClearHelper(mContext);
            // Only a scan callback is attached. Process-clear progress is not forwarded to clear
            // listeners.
            mProcessClear.setCallback(mProcessScanCallback, null);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dratetor.cleandroid.sdk.WHITELIST_CHANGED");
        Utils.registerReceiver(mContext, mWhiteListChangedReceiver, filter);

        isDestroy = false;
    }

    @Override
    public void setOption(String key, String value) {
        mTrashClearSDK.setOption(key, value);
    }

    @Override
    public void setScanParams(int scanType, int[] subTypes) {
        try {
            // Scan type 12 sets "special_clear" to "0" and any other type sets it to "1". Any
            // failure is swallowed so that setType below still runs.
            if (12 == scanType) {
                ClearSDKUtils.getClearModulel(mContext).setOption("special_clear", "0");
            } else {
                ClearSDKUtils.getClearModulel(mContext).setOption("special_clear", "1");
            }
        } catch (Throwable e) {

        }
        mTrashClearSDK.setType(scanType, subTypes);
    }

    /**
     * Per-kind byte sums. calWarnItem fills them, and each getCleanWarnInfos call resets them
     * first.
     */
    private long mWarnImageLength = 0;
    private long mWarnMusicLength = 0;
    private long mWarnVideoLength = 0;
    private long mWarnDocLength = 0;

    /**
     * 清理提醒信息（图片、音频、视频、文档）
     */
    @Override
    public List<CleanWarnInfo> getCleanWarnInfos(List<TrashInfo> clearList) {
        mWarnImageLength = 0;
        mWarnMusicLength = 0;
        mWarnVideoLength = 0;
        mWarnDocLength = 0;
        List<CleanWarnInfo> warnInfoList = new ArrayList(4);
        if (clearList != null) {
            List<TrashInfo> tempList = null;
            for (TrashInfo item : clearList) {
                tempList = item.bundle.getParcelableArrayList("subList");
                if (tempList != null) {
                    // Iterates over a snapshot of the bundle's list, not the list itself.
                    List<TrashInfo> tempListCopy = new ArrayList<>(tempList);
                    for (TrashInfo childItem : tempListCopy) {
                        calWarnItem(childItem);
                    }
                } else {
                    calWarnItem(item);
                }
            }
        }
        // Only non-zero kinds are added, in the order image (0), music (1), video (2), document
        // (4). For example, selected images of 100 and 50 plus one video of 200 give [type 0 size
        // 150, type 2 size 200].
        if (mWarnImageLength > 0) {
            CleanWarnInfo warnInfo = new CleanWarnInfo();
            warnInfo.type = 0;
            warnInfo.size = mWarnImageLength;
            warnInfoList.add(warnInfo);
        }
        if (mWarnMusicLength > 0) {
            CleanWarnInfo warnInfo = new CleanWarnInfo();
            warnInfo.type = 1;
            warnInfo.size = mWarnMusicLength;
            warnInfoList.add(warnInfo);
        }
        if (mWarnVideoLength > 0) {
            CleanWarnInfo warnInfo = new CleanWarnInfo();
            warnInfo.type = 2;
            warnInfo.size = mWarnVideoLength;
            warnInfoList.add(warnInfo);
        }
        if (mWarnDocLength > 0) {
            CleanWarnInfo warnInfo = new CleanWarnInfo();
            warnInfo.type = 4;
            warnInfo.size = mWarnDocLength;
            warnInfoList.add(warnInfo);
        }
        return warnInfoList;
    }

    /**
     * Counts only items that are selected, not whitelisted and at least 1 byte. Types 33 and 321
     * count only when clearType is 1, with dataType 1, 2 and 3 meaning music, video and image.
     * Type 35 uses 0, 1, 2 and 4 for image, music, video and document. Type 362 always counts as
     * image, and any other type is ignored.
     */
    private void calWarnItem(TrashInfo childItem) {
        if (!childItem.isInWhiteList && (childItem.isSelected) && childItem.size >= 1) {
            switch (childItem.type) {
                case 33:
                case 321:
                    if (1 == childItem.clearType) {
                        switch (childItem.dataType) {
                            case 1:
                                mWarnMusicLength += childItem.size;
                                break;
                            case 2:
                                mWarnVideoLength += childItem.size;
                                break;
                            case 3:
                                mWarnImageLength += childItem.size;
                                break;
                        }
                    }
                    break;
                case 35:
                    switch (childItem.dataType) {
                        case 0:
                            mWarnImageLength += childItem.size;
                            break;
                        case 1:
                            mWarnMusicLength += childItem.size;
                            break;
                        case 2:
                            mWarnVideoLength += childItem.size;
                            break;
                        case 4:
                            mWarnDocLength += childItem.size;
                            break;
                    }
                    break;
                case 362:
                    mWarnImageLength += childItem.size;
                    break;
            }
        }
    }

    /**
     * 根据typeCate获取对应的TrashCategory
     *
     * @param typeCate
     * @return
     */
    @Override
    public TrashCategory getTrashCategory(int typeCate, int subTypeCate) {
        // Only the pair 12/31 is answered locally, and it can be null before a process scan. All
        // other pairs go to the trash helper.
        if (12 == typeCate && 31 == subTypeCate) {
            return mProcessCate;
        } else {
            return mTrashClearSDK.getTrashClearCategory(typeCate, subTypeCate);
        }
    }

    /**
     * 获取选中项
     *
     * @return
     */
    @Override
    public List<TrashInfo> getClearList() {
        // Selected, non-whitelisted process items are appended to the same list object the trash
        // helper returned.
        List<TrashInfo> clearList = mTrashClearSDK.getClearList();
        if (isContainProcess()) {
            TrashCategory category = getTrashCategory(12, 31);
            if (category != null && category.trashInfoList != null) {
                for (TrashInfo item : category.trashInfoList) {
                    if (item.isSelected && !item.isInWhiteList) {
                        clearList.add(item);
                    }
                }
            }

        }
        return clearList;
    }

    /**
     * @return
     */
    @Override
    public ResultSummaryInfo getResultInfo() {
        // Adds the trash summary and the process category totals. Either source contributes
        // nothing when it is missing.
        ResultSummaryInfo resultInfo = new ResultSummaryInfo();
        //原垃圾清理
        ResultSummaryInfo temp = mTrashClearSDK.getResultInfo();
        if (temp != null) {
            resultInfo.size += temp.size;
            resultInfo.count += temp.count;
            resultInfo.selectedSize += temp.selectedSize;
            resultInfo.selectedCount += temp.selectedCount;
        }
        //安全进程
        if (isContainProcess()) {
            TrashCategory category = getTrashCategory(12, 31);
            if (category != null) {
                resultInfo.size += category.size;
                resultInfo.count += category.count;
                resultInfo.selectedSize += category.selectedSize;
                resultInfo.selectedCount += category.selectedCount;
            }

        }

        return resultInfo;
    }

    /**
     * 当TrashCategory处于展开和非展开状态时，全选事件，需要调用此方法
     *
     * @param category
     */
    @Override
    public void onCheckedChanged(TrashCategory category) {
        // Process categories are handled here: apply the selection, recompute totals, then push
        // each item's state to the process helper. All other categories are left to the trash
        // helper.
        if (31 == category.type && isContainProcess()) {
            TrashClearUtils.onSelectedChanged(category);
            TrashClearUtils.refresh(category);
            if (category.trashInfoList != null) {
                for (TrashInfo item : category.trashInfoList) {
                    mProcessClear.onCheckedChanged(item);
                }
            }
        } else {
            mTrashClearSDK.onSelectedChanged(category);
        }
    }

    /**
     * TrashCategory非展开状态时，选中事件需要调用次方法
     *
     * @param trashInfo
     */
    @Override
    public void onCheckedChanged(TrashInfo trashInfo) {
        if (31 == trashInfo.type && isContainProcess()) {
            // Passes the negation of the current isSelected, tells the process helper, and then
            // recomputes the process category so its totals match.
            TrashClearUtils.onSelectedChanged(trashInfo, !trashInfo.isSelected);
            mProcessClear.onCheckedChanged(trashInfo);
            TrashClearUtils.refresh(getTrashCategory(12, 31));
        } else {
            mTrashClearSDK.onSelectedChanged(trashInfo);
        }
    }


    /**
     * 注册扫描回调，可多个注册多个回调
     * 并不会马上进行扫描，调用Scan()之后才会开始扫描
     *
     * @param scanCallback  扫描回调
     * @param clearCallback 清理回调
     * @param scanNodify    回调通知方式
     */
    @Override
    public synchronized void registerCallback(ICallbackScan scanCallback, ICallbackClear clearCallback, Handler scanNodify) {
        // A null argument is skipped, so one callback can be registered on its own. Both kinds
        // share the same notify handler.
        if (scanCallback != null) {
            mCallbackScanHelper.registerCallback(scanCallback, scanNodify);
        }
        if (clearCallback != null) {
            mCallbackClearHelper.registerCallback(clearCallback, scanNodify);
        }
    }

    /**
     * 取消注册扫描回调
     *
     * @param scanCallback  扫描回调
     * @param clearCallback 清理回调
     */
    @Override
    public synchronized void unregisterCallback(ICallbackScan scanCallback, ICallbackClear clearCallback) {
        if (scanCallback != null) {
            mCallbackScanHelper.unregisterCallback(scanCallback);
        }
        if (clearCallback != null) {
            mCallbackClearHelper.unregisterCallback(clearCallback);
        }
    }

    /**
     * 根据白名单修改状态，用于信任应用，白名单按钮
     *
     * @param trashInfo
     */
    @Override
    public void onWhitelistChanged(TrashInfo trashInfo) {
        // Only the trash helper is told. Process items are not touched here.
        mTrashClearSDK.onWhitelistChanged(trashInfo);
    }

    /**
     * 启动扫描，扫描结果通过Callback进行回调。
     */
    @Override
    public void scan() {
        // init() runs on the caller's thread. Flags are reset and onStart is sent under mLock
        // before the message is posted, so listeners see onStart before any worker-thread result.
        init();
        synchronized (mLock) {
            mTaskStatus = 4;
            isScanFinishedAll = false;
            isScanFinishedTrash = false;
            isScanFinishedProcess = false;
            isScanCancelled = false;
            mCallbackScanHelper.onStart();
        }
        if (mTaskThreadHandler != null) {
            mTaskThreadHandler.sendEmptyMessage(OPERATE_TYPE_SCAN);
        }
    }

    /**
     * Cancellation is checked before starting and again between the process and trash scans. In
     * either case checkAllScanFinished reports the end with the cancelled flag set.
     */
    private void doScan() {

        if (isScanCancelled) {
            checkAllScanFinished();
        } else {
            if (mScanPathList == null) {
                mScanPathList = TrashClearUtils.getScanList(mContext);
            }

            //安全清理
            if (isContainProcess()) {
                // An unfinished process clear is cancelled first, so it does not overlap the new
                // scan.
                if (!mProcessClear.isClearFinished()) {
                    mProcessClear.cancelClear();
                }

                mProcessClear.scan();
            }
            if (isScanCancelled) {
                checkAllScanFinished();
            } else {
                //垃圾清理
                mTrashClearSDK.setSingleClearASC(ClearSDKUtils.hasSystemPermission(mContext));
                mTrashClearSDK.scan();
            }
        }
    }

    /**
     * 判断扫描是否处于完成状态
     *
     * @return true扫描已经完成, false扫描没有完成
     */
    @Override
    public boolean isScanFinished() {
        // Read without mLock. It is false before the first scan, and scan() sets it back to false.
        return isScanFinishedAll;
    }

    /**
     * 启动清理，清理结果通过Listener进行回调
     */
    @Override
    public void clear() {
        if (mTaskThreadHandler != null) {
            // Goes through the same queue as scan messages, so it runs only after any scan already
            // posted.
            Message msg = mTaskThreadHandler.obtainMessage(OPERATE_TYPE_CLEAR);
            mTaskThreadHandler.sendMessage(msg);
        }
    }

    @Override
    public void clear(List<TrashInfo> clearList) {
        if (mTaskThreadHandler != null) {
            Message msg = mTaskThreadHandler.obtainMessage(OPERATE_TYPE_CLEAR_LIST);
            // The caller's list object itself travels in msg.obj and is read later on the worker
            // thread.
            msg.obj = clearList;
            mTaskThreadHandler.sendMessage(msg);
        }
    }


    /**
     * Processes are cleared first. The category is then rebuilt from unselected items only, so
     * cleared entries disappear: with 3 processes and 2 selected, the new category holds 1.
     * Without an item list the category is reset to empty without a process clear.
     */
    private void doClear() {
        synchronized (mLock) {
            mTaskStatus = 5;
        }

        if (isContainProcess()) {
            if (mProcessCate != null) {
                List<TrashInfo> initTrashList = new ArrayList<>();
                if (mProcessCate.trashInfoList != null) {
                    mProcessClear.clear();
                    for (TrashInfo item : mProcessCate.trashInfoList) {
                        if (!item.isSelected) {
                            initTrashList.add(item);
                        }
                    }
                }
                setProcessCate(initTrashList, true);
            }
        }

        // Runs whether or not process support exists. Clear progress reaches listeners through
        // mTrashClearCallback.
        mTrashClearSDK.clear();

        synchronized (mLock) {
            mTaskStatus = 0;
        }
    }

    private void doClear(List<TrashInfo> clearList) {
        synchronized (mLock) {
            mTaskStatus = 5;
        }

        // The whole list goes to the trash helper only, and mProcessCate is left as it is.
        mTrashClearSDK.clear(clearList);
        synchronized (mLock) {
            mTaskStatus = 0;
        }
    }

    @Override
    public int getStatus() {
        synchronized (mLock) {
            return mTaskStatus;
        }
    }

    @Override
    public boolean destroy(String ownerActivity) {
        // The lock is on the class, so destroys of different instances run one at a time. The
        // receiver is released first, then scans are cancelled, the helpers destroyed and the
        // worker looper stopped. quit() discards any messages still queued. The method returns
        // true in every case.
        synchronized (BaseClearHelper.class) {
            Utils.unregisterReceiver(mContext, mWhiteListChangedReceiver);

            cancelScan();

            mTrashClearSDK.onDestroy();
            if (isContainProcess()) {
                mProcessClear.destroy();
            }

            if (mTaskThreadHandler != null) {
                mTaskThreadHandler.removeMessages(OPERATE_TYPE_SCAN);
                mTaskThreadHandler.removeMessages(OPERATE_TYPE_CLEAR);
            }
            if (mTaskThread != null) {
                mTaskThread.quit();
            }
            isDestroy = true;
        }
        return true;
    }


    /**
     * 取消扫描
     */
    @Override
    public synchronized void cancelScan() {
        // This flag is what doScan and checkAllScanFinished read. Both inner scans are also asked
        // to stop.
        isScanCancelled = true;
        if (mTrashClearSDK != null) {
            mTrashClearSDK.cancelScan();
        }

        if (isContainProcess()) {
            mProcessClear.cancelScan();
        }
    }

    /**
     * 取消清理
     */
    @Override
    public synchronized void cancelClear() {
        if (mTrashClearSDK != null) {
            mTrashClearSDK.cancelClear();
        }
        if (isContainProcess()) {
            mProcessClear.cancelClear();
        }
    }

    /**
     * abs() also treats a stored time more than two minutes in the future as finished. For
     * example, a time stored 100000 ms ago gives false, and one stored 130000 ms ago gives true.
     */
    public static boolean isClearFinished(Context context) {
        long lastTime = SharedPrefUtils.getLong(context, "clear_trashclear_status", 0);
        long diff = System.currentTimeMillis() - lastTime;
        // finished if never recorded or at least two minutes have passed
        boolean time1 = Math.abs(diff) >= 120000L;
        return (lastTime == 0) || time1;
    }

    // -----------------------------------------------------
    // private common private methods
    // -----------------------------------------------------

    private void setProcessCate(List<TrashInfo> list, boolean isClear) {
        // Null or empty input yields a fresh empty type-31 category. When isClear is true every
        // given item is kept, because doClear has already filtered them. When it is false only
        // selected items are kept. refresh then recomputes the category totals.
        if (list == null || list.size() == 0) {
            mProcessCate = new TrashCategory(31);
        } else {
            TrashCategory category = new TrashCategory(31);
            ArrayList<TrashInfo> subList = new ArrayList<>();
            if (list != null) {
                for (TrashInfo item : list) {
                    if (isClear) {
                        subList.add(item);
                    } else {
                        if (item.isSelected) {
                            subList.add(item);
                        }
                    }
                }
            }
            category.trashInfoList = subList;
            TrashClearUtils.refresh(category);
            mProcessCate = category;
        }
    }

    /**
     * With process support both sources must be finished, otherwise only trash. Cancellation
     * forces the end at once, reporting onAllTaskEnd(true).
     */
    private void checkAllScanFinished() {
        synchronized (mLock) {
            boolean isFinished = false;
            if (isContainProcess()) {
                isFinished = isScanFinishedProcess && isScanFinishedTrash;
            } else {
                isFinished = isScanFinishedTrash;
            }
            if (isFinished || isScanCancelled) {
                mTaskStatus = 0;
                isScanFinishedAll = true;
                mScanFinishTime = System.currentTimeMillis();
                mCallbackScanHelper.onAllTaskEnd(isScanCancelled);
            }
        }
    }

    /**
     * The action is checked again before the "whitelist_changed_list" extra is forwarded to the
     * trash helper.
     */
    private final BroadcastReceiver mWhiteListChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "com.dratetor.cleandroid.sdk.WHITELIST_CHANGED".equals(intent.getAction())) {
                ArrayList whiteList = intent.getParcelableArrayListExtra("whitelist_changed_list");
                mTrashClearSDK.onWhitelistChanged(whiteList);
            }
        }
    };

    /**
     * Runs on mTaskThread's looper, so scan and clear work runs one task at a time, in posting
     * order.
     */
    class TaskThreadHandler extends Handler {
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
                    doClear();
                    break;
                case OPERATE_TYPE_CLEAR_LIST:
                    doClear((List<TrashInfo>) msg.obj);
                    break;
            }
        }
    }


    // -----------------------------------------------------
    // trash clear sdk
    // -----------------------------------------------------
    private final IClear.ICallbackScan mTrashScanCallback = new IClear.ICallbackScan() {

        @Override
        public void onStart() {
            // Only the trash sums are reset. Process sums from the same scan are kept.
            mTotalSizeTrash = 0;
            mClearableSizeTrash = 0;
        }

        @Override
        public void onProgressUpdate(int percent, int averageValue, String name) {
            mCallbackScanHelper.onProgressUpdate(percent, averageValue, name);
        }

        @Override
        public void onFoundJunk(int type, long totalSize, long clearableSize, TrashInfo info) {
            // Per-type events pass through unchanged.
            mCallbackScanHelper.onFoundJunk(type, totalSize, clearableSize, info);
        }

        @Override
        public void onSingleTaskEnd(int type, long totalSize2, long clearableSize) {
            mCallbackScanHelper.onSingleTaskEnd(type, totalSize2, clearableSize);
        }

        @Override
        public void onFoundJunk(long totalSize, long clearableSize, TrashInfo info) {
            // Stores this source's totals and forwards the sum of both sources: trash 300 plus
            // process 200 is reported as 500.
            mTotalSizeTrash = totalSize;
            mClearableSizeTrash = clearableSize;
            mCallbackScanHelper.onFoundJunk(mTotalSizeTrash + mTotalSizeProcess, mClearableSizeTrash + mClearableSizeProcess, info);
        }

        @Override
        public void onAllTaskEnd(boolean isSDcard) {
            isScanFinishedTrash = true;
            checkAllScanFinished();
            if (isDestroy) {
                return;
            }
        }
    };

    private final IClear.ICallbackClear mTrashClearCallback = new IClear.ICallbackClear() {

        @Override
        public void onStart() {
            // Clear events from the trash helper are forwarded unchanged to clear listeners.
            mCallbackClearHelper.onStart();
        }

        @Override
        public void onProgressUpdate(int percent, int allCount, TrashInfo cleaningApp) {
            mCallbackClearHelper.onProgressUpdate(percent, allCount, cleaningApp);
        }

        @Override
        public void onFinish(boolean isClearCancelled) {
            mCallbackClearHelper.onFinish(isClearCancelled);
        }
    };

    // -----------------------------------------------------
    // process clear sdk
    // -----------------------------------------------------
    private ICallbackScan2 mProcessScanCallback = new ICallbackScan2() {

        @Override
        public void onStart() {
            mTotalSizeProcess = 0;
            mClearableSizeProcess = 0;
        }

        @Override
        public void onProgressUpdate(int percent, int averageValue) {
        }

        @Override
        public void onFoundJunk(long totalSize, long clearableSize, AppPackageInfo packageInfo) {
            mTotalSizeProcess = totalSize;
            mClearableSizeProcess = clearableSize;

            // Each package is reported twice: once as a type-31 item using its clearable size as
            // both sizes, and once with the combined overall totals.
            TrashInfo trashInfo = new TrashInfo();
            trashInfo.type = 31;
            trashInfo.packageName = packageInfo.packageName;
            trashInfo.clearType = packageInfo.getClearType();

            mCallbackScanHelper.onFoundJunk(31, clearableSize, clearableSize, trashInfo);
            mCallbackScanHelper.onFoundJunk(mTotalSizeTrash + mTotalSizeProcess, mClearableSizeTrash + mClearableSizeProcess, trashInfo);
        }

        @Override
        public void onFinished(int resultCount) {
            isScanFinishedProcess = true;
            if (isContainProcess()) {
                // Only selected converted items become mProcessCate. It is built before
                // onSingleTaskEnd reads its sizes.
                List<TrashInfo> initTrashList = mProcessClear.tranToTrashList();
                setProcessCate(initTrashList, false);
            }
            mCallbackScanHelper.onSingleTaskEnd(31, mProcessCate.size, mProcessCate.selectedSize);
            checkAllScanFinished();
        }

    };
}
