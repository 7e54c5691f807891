/*
 * Starts each scan or clear on a new named thread and returns 0 at once; results reach the caller
 * only through the given callback. Only the most recent scan task and clear task are kept, so
 * cancelScan, cancelClear and destroy reach the latest run of each, and an earlier run still going
 * is no longer referenced. The recycle-bin option is copied into each clear task when that task is
 * built.
 */
package com.dratetor.cleancore.trashclear;

import android.content.Context;

import com.dratetor.plugin.clear.ClearModule;

import java.util.List;

/**
 * 垃圾扫描/清理的实现，扫描和清理都在后台线程执行，结果通过回调返回
 */
public class TrashClearImpl {
    private final Context mContext;
    private TrashScanTask mScanTask;
    private TrashClearTask mClearTask;
    /** Option "recycle_bin": an IRecycleBin.OPERATE_TYPE_* code sends cleared files to the recycle bin, "0" deletes them. */
    private int mRecycleBinOperateType;

    public TrashClearImpl(Context context) {
        mContext = context;
    }

    public void setOption(String key, String value) {
        if ("recycle_bin".equals(key)) {
            // Integer.parseInt throws NumberFormatException on a non-numeric value, and then the
            // option is not passed to ClearModule either.
            mRecycleBinOperateType = Integer.parseInt(value);
        }
        ClearModule.getInstance().setOption(key, value);
    }

    public int scan(int selectItems, int[] ruleIds, ICallbackTrashScanDex callback) {
        final TrashScanTask task = new TrashScanTask(mContext);
        task.setParam(selectItems, ruleIds, callback);
        mScanTask = task;
        new Thread(new Runnable() {
            @Override
            public void run() {
                task.scan();
            }
        }, "TrashScanTask").start();
        return 0;
    }

    public void cancelScan() {
        if (mScanTask != null) {
            mScanTask.cancel();
        }
    }

    public int clearByTrashInfo(final List<TrashInfoDex> list, ICallbackTrashClearDex callback) {
        final TrashClearTask task = new TrashClearTask(mContext);
        task.setDeviceCheck(new DevicePermissionCheck(mContext));
        task.setCallback(callback);
        // Read when the task is built, so a later setOption does not change a clear already
        // running.
        task.setRecycleBinOperateType(mRecycleBinOperateType);
        mClearTask = task;
        new Thread(new Runnable() {
            @Override
            public void run() {
                task.clear(list);
            }
        }, "TrashClearTask").start();
        return 0;
    }

    public void cancelClear() {
        if (mClearTask != null) {
            mClearTask.cancel();
        }
    }

    public void destroy() {
        cancelScan();
        cancelClear();
    }
}
