/*
 * Runs four scanners one after another on the calling thread and merges their results into one
 * callback stream. It builds the shared inputs once (permitted devices, installed apps, user and
 * cloud whitelists, rule helper). It registers every sub-task in mTasks before any starts, so
 * cancel() can reach whichever one is running. It then inits the path and disk scanners and runs
 * the path, disk and system-cache scans, plus the file-cache scan only when type 32 is requested.
 * Sub-task start and finish events are dropped; found items get the user whitelist applied and are
 * counted under the mTasks lock, and onSingleTaskEnd carries the running total.
 */
package com.dratetor.cleancore.trashclear;

import android.content.Context;

import com.dratetor.cleancore.opti.utils.TrashClearUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描调度：按顺序运行路径扫描、全盘扫描、系统缓存扫描和文件缓存扫描，
 * 每个任务结束时回调onSingleTaskEnd，全部结束后回调onFinished
 */
public class TrashScanTask extends BaseTrashScanTask {

    /**
     * Also the lock that serializes found-item handling with onSingleTaskEnd and cancel().
     */
    private final List<BaseTrashScanTask> mTasks = new ArrayList<BaseTrashScanTask>();
    /**
     * Counts found items across all sub-tasks, so onSingleTaskEnd reports a cumulative number,
     * e.g. 5 after the path scan and 8 after a disk scan that found 3.
     */
    private int mFoundCount;

    public TrashScanTask(Context context) {
        super(context);
    }

    // trashTypes为null时扫描所有类型
    public static boolean isScanType(int[] trashTypes, int type) {
        // Example: null matches any type, {32} matches only 32, and an empty array matches none.
        if (trashTypes == null) {
            return true;
        }
        for (int t : trashTypes) {
            if (t == type) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void scan() {
        onStart();
        DevicePermissionCheck deviceCheck = new DevicePermissionCheck(mContext);
        ArrayList<String> validDevices = deviceCheck.getPermissionDevice();
        List<String> installedList = TrashClearUtils.getInstalledAppList(mContext);
        UserTrashWBListImpl userWhitelist = UserTrashWBListImpl.getInstance(mContext);
        userWhitelist.init();
        CloudTrashWBListImpl cloudWhitelist = new CloudTrashWBListImpl(mContext);
        TrashConfigHelper configHelper = new TrashConfigHelper(mContext);
        // 子任务的onStart/onFinished不直接转给调用方
        ICallbackTrashScanDex taskCallback = new ICallbackTrashScanDex() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress, int total, String path) {
                onProgressUpdate(progress, total, path);
            }

            @Override
            public void onSingleTaskEnd(int progress) {
            }

            @Override
            public void onFoundItem(TrashInfoDex info) {
                synchronized (mTasks) {
                    mFoundCount++;
                    // Applied before forwarding, so the caller sees isInWhiteList already set.
                    UserTrashWBListImpl.setWhiteList(info, userWhitelist);
                    if (mCallback != null) {
                        mCallback.onFoundItem(info);
                    }
                }
            }

            @Override
            public void onFinished(int result) {
            }
        };

        TrashScanPath pathTask = new TrashScanPath(mContext, userWhitelist, cloudWhitelist);
        TrashScanAllDisk diskTask = new TrashScanAllDisk(mContext);
        TrashScanAppSystemCache sysCacheTask = new TrashScanAppSystemCache(mContext, userWhitelist, cloudWhitelist);
        TrashScanItemFileCache fileCacheTask = new TrashScanItemFileCache(mContext, configHelper, validDevices);
        synchronized (mTasks) {
            mTasks.add(pathTask);
            mTasks.add(diskTask);
            mTasks.add(sysCacheTask);
            mTasks.add(fileCacheTask);
        }
        try {
            pathTask.setParam(mScanType, mTrashTypes, taskCallback);
            pathTask.setDeviceCheck(deviceCheck);
            pathTask.setDependParam(null, validDevices, installedList, configHelper);
            pathTask.setTrashScanAllDisk(diskTask);
            pathTask.setTrashBigFolderFastScan(new TrashBigFolderFastScan(mContext));
            if (!isCancelled()) {
                pathTask.init();
            }

            // 路径扫描时发现的apk和大文件要交给全盘扫描的子任务，所以全盘扫描要在路径扫描前初始化
            diskTask.setParam(mScanType, mTrashTypes, taskCallback);
            diskTask.setDevicePermissionCheck(deviceCheck);
            diskTask.setDependParam(null, validDevices, pathTask.getScanedPathList(), pathTask.mSrcPathMap, cloudWhitelist);
            if (!isCancelled()) {
                diskTask.init();
            }

            runTask(pathTask);
            runTask(diskTask);

            sysCacheTask.setParam(mScanType, mTrashTypes, taskCallback);
            // init runs even after a cancel; runTask then skips the scan itself.
            sysCacheTask.init(installedList);
            runTask(sysCacheTask);

            // Type 32 gates only this scanner here; the others receive mTrashTypes through
            // setParam.
            if (isScanType(mTrashTypes, 32)) {
                fileCacheTask.setWhitelist(userWhitelist, cloudWhitelist);
                fileCacheTask.setParam(mScanType, mTrashTypes, taskCallback);
                runTask(fileCacheTask);
            }
        } finally {
            diskTask.onDestroy();
            cloudWhitelist.destroy();
        }
        onFinished(isCancelled() ? 0 : 1);
    }

    private void runTask(BaseTrashScanTask task) {
        // Once cancelled, later sub-tasks are skipped, and no onSingleTaskEnd is sent for them.
        if (isCancelled()) {
            return;
        }
        task.scan();
        if (mCallback != null) {
            synchronized (mTasks) {
                mCallback.onSingleTaskEnd(mFoundCount);
            }
        }
    }

    @Override
    public void cancel() {
        // super.cancel comes first so runTask refuses further sub-tasks, then every registered
        // sub-task, including the running one, is cancelled.
        super.cancel();
        synchronized (mTasks) {
            for (BaseTrashScanTask task : mTasks) {
                task.cancel();
            }
        }
    }
}
