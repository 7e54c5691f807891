/*
 * Base for trash-scan tasks: setParam supplies the scan type, trash types and callback, subclasses
 * implement scan and report through onStart, onProgressUpdate and onFinished, and cancellation is
 * a flag that subclasses poll.
 */
package com.dratetor.cleancore.trashclear;

import android.content.Context;

public abstract class BaseTrashScanTask {

    protected String TAG;
    private static final boolean DEBUG = false;

    protected ICallbackTrashScanDex mCallback;
    protected int mScanType;
    protected int[] mTrashTypes;
    protected Context mContext;
    protected DevicePermissionCheck mDeviceCheck; // SD卡存储权限相关
    /**
     * This is reset by onStart, so a cancelled task can be run again.
     */
    private boolean isCanceled = false;

    public BaseTrashScanTask(Context context){
        mContext = context;
    }

    /**
     * 涉及到SD卡的操作，此处要用一个类的对象来处理
     * @param deviceCheck
     */
    public void setDeviceCheck(DevicePermissionCheck deviceCheck) {
        mDeviceCheck = deviceCheck;
    }
    /**
     * Call this before scan; without a callback, the report methods do nothing.
     */
    public void setParam(int scanType, int[] trashTypes,
                         ICallbackTrashScanDex callback) {
        mScanType = scanType;
        mTrashTypes = trashTypes;
        mCallback = callback;
    }

    public void onStart() {
        this.isCanceled = false;
        if (mCallback != null) {
            mCallback.onStart();
        }
    }

    public void onProgressUpdate(int current, int total,
                                    String description) {
        if (mCallback != null) {
            mCallback.onProgress(current, total, description);
        }
    }

    public void onFinished(int result) {
        if (mCallback != null) {
            mCallback.onFinished(result);
        }
    }

    public abstract void scan();


    public void cancel() {
        this.isCanceled = true;
    }

    public boolean isCancelled() {
        return this.isCanceled;
    }

}
