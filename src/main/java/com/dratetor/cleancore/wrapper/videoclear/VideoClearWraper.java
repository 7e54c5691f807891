/*
 * Exposes video scanning and clearing through IVideoClear by forwarding each call to one
 * VideoClearImpl built from the Context in the constructor, so scan state, the deletion hook and
 * teardown all belong to that single instance.
 */
package com.dratetor.cleancore.wrapper.videoclear;

import android.content.Context;

import com.dratetor.cleancore.videoclear.VideoClearImpl;
import com.dratetor.cleansdk.videoclear.ICallbackVideoClear;
import com.dratetor.cleansdk.videoclear.ICallbackVideoScan;
import com.dratetor.cleansdk.videoclear.IVideoClear;
import com.dratetor.cleansdk.videoclear.VideoCategory;
import com.dratetor.cleansdk.videoclear.VideoInfo;

import java.util.List;

/**
 * 视频清理wrapper类
 */
public class VideoClearWraper implements IVideoClear {
    /**
     * Final and set only in the constructor, so every method works on the same instance.
     */
    private final VideoClearImpl mVideoClearImpl;

    public VideoClearWraper(Context context) {
        mVideoClearImpl = new VideoClearImpl(context);
    }

    /**
     * @param callback 回调接口 ICallbackVideoScan
     */
    @Override
    public int scan(ICallbackVideoScan callback) {
        return mVideoClearImpl.scan(callback);
    }

    /**
     * description：获取所有app及所属视频
     *
     * @return list list<VideoCategory>
     */
    @Override
    public List<VideoCategory> getAppVideoList() {
        return mVideoClearImpl.getAppVideoList();
    }

    @Override
    public void cancelScan() {
        mVideoClearImpl.cancelScan();
    }

    @Override
    public boolean isScanning() {
        // Maps to the implementation's isScaning method.
        return mVideoClearImpl.isScaning();
    }


    @Override
    public int clear(List<VideoInfo> lstClean, ICallbackVideoClear callback) {
        // The list to remove is passed as VideoInfo entries to clearByVideoInfo, and its int
        // result is returned unchanged.
        return mVideoClearImpl.clearByVideoInfo(lstClean, callback);
    }

    @Override
    public void setSystemDelete(IVideoClear.ISystemDelete iSystemDelete) {
        mVideoClearImpl.setSystemDelete(iSystemDelete);

    }

    @Override
    public void destroy() {
        mVideoClearImpl.destroy();
    }
}
