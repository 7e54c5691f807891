/*
 * Thin facade over a shared VideoManager for scanning and deleting videos. It acquires the manager
 * with the tag "VideoClearImpl" and releases it in destroy with the same tag. Each scan or clear
 * first installs its callback, then starts the work, and reports 1 straight away.
 */
package com.dratetor.cleancore.videoclear;

import android.content.Context;
import android.os.Handler;

import com.dratetor.cleansdk.videoclear.ICallbackVideoClear;
import com.dratetor.cleansdk.videoclear.ICallbackVideoScan;
import com.dratetor.cleansdk.videoclear.IVideoClear;
import com.dratetor.cleansdk.videoclear.VideoCategory;
import com.dratetor.cleansdk.videoclear.VideoInfo;

import java.util.List;

public class VideoClearImpl {
    private final Context mContext;
    private VideoManager mVideoManager;

    public VideoClearImpl(Context context) {
        mContext = context;
        mVideoManager = VideoManager.getInstance(mContext, "VideoClearImpl");
    }

    public void setCallbackHandler(Handler handler) {
        mVideoManager.setCallbackHandler(handler);
    }

    /**
     * The callback is set before scan starts, so progress goes to it. The result is always 1,
     * whatever the outcome.
     */
    public int scan(ICallbackVideoScan callback) {
        mVideoManager.setScanCallback(callback);
        mVideoManager.scan();
        return 1;
    }

    public List<VideoCategory> getAppVideoList() {
        return mVideoManager.getSoftList();
    }

    public void cancelScan() {
        mVideoManager.cancelScan();
    }

    public boolean isScaning() {
        return mVideoManager.isScaning();
    }

    /**
     * Always returns 1; deletion results arrive through the callback.
     */
    public int clearByVideoInfo(List<VideoInfo> videoInfos, ICallbackVideoClear callback) {
        mVideoManager.setClearCallback(callback);
        mVideoManager.deleteVideo(videoInfos);
        return 1;
    }

    public void setSystemDelete(IVideoClear.ISystemDelete isd) {
        mVideoManager.setSystemDelete(isd);
    }

    /**
     * Passes the same tag used in getInstance, so this holder's claim on the shared manager is the
     * one released.
     */
    public void destroy() {
        if (mVideoManager != null) {
            mVideoManager.destroy("VideoClearImpl");
        }
    }
}
