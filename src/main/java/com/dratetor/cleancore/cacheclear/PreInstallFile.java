/*
 * Keeps a PreInstallData struct cached in a file through the EncryptFile base, which does the file
 * reads and writes with the locker and wait this class supplies. save stamps the data with the
 * current time before serializing it. GetLocalSerialByteArray reloads the file and returns the
 * bytes only while that stamp is at most three days old. load replaces mData each time and sets it
 * to null on failure.
 */
package com.dratetor.cleancore.cacheclear;

import android.content.Context;

import com.dratetor.cleancore.cacheclear.data.PreInstallData;
import com.dratetor.cleancore.cacheclear.utils.EncryptFile;
import com.dratetor.cleancore.cacheclear.utils.GPBC;
import com.dratetor.cleancore.opti.utils.JavaProcessLockDex;

public class PreInstallFile extends EncryptFile {
    protected static final boolean DEBUG = false;
    public static final String TAG = "trashclear_preinstall";
    protected final Context mContext;
    protected PreInstallData mData = null;

    private final JavaProcessLockDex sLocker = new JavaProcessLockDex("o_c_pre.locker");

    public PreInstallFile(Context context, String filePath) {
        mContext = context;

        setFilePath(filePath);
    }

    public void setData(PreInstallData data) {
        mData = data;
    }

    public byte[] GetLocalSerialByteArray() {
        if (!load())
            return null;

        // Limit: 72 * 60 * 60 * 1000 = 259,200,000 ms; a negative delta, from a stamp later than
        // the clock, also returns null.
        long delta = System.currentTimeMillis() - mData.cached_timestamp;
        // 缓存时间在0到3天之内才返回数据
        if (delta <= 72 * 60 * 60 * 1000 && delta >= 0)
            return mData.toSerialByteArray();
        else
            return null;
    }

    public boolean save() {
        // With no data set, null is passed on to saveFileData.
        byte[] dat = null;
        if(mData != null) {
            mData.cached_timestamp = System.currentTimeMillis();
            dat = GPBC.saveStruct(mData);
        }

        return super.saveFileData(dat);
    }

    // 只负责加载
    protected boolean load() {
        mData = null;

        byte[] dat = super.loadFileData();
        if(dat != null) {
            mData = new PreInstallData();
            if(!GPBC.loadStruct(mData, dat, 0, dat.length))
                mData = null;
        }

        return mData != null;
    }

    @Override
    protected JavaProcessLockDex getProcessLocker() {
        return sLocker;
    }

    @Override
    protected int getLockTimeval() {
        // 30 * 1000 = 30000, half the wait that CacheDbFile uses.
        return 30 * 1000;
    }
}
