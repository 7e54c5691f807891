/*
 * Video cleaning contract: scan reports through a callback, getAppVideoList returns the results
 * grouped into categories, and clear deletes the chosen VideoInfo items, optionally through a
 * supplied system deleter.
 */
package com.dratetor.cleansdk.videoclear;

import java.util.List;

public interface IVideoClear {

    /** Deletes a file the app itself may not delete. */
    interface ISystemDelete {
        boolean deleteFile(String path);
    }

    int scan(ICallbackVideoScan callback);

    List<VideoCategory> getAppVideoList();

    void cancelScan();

    boolean isScanning();

    int clear(List<VideoInfo> lstClean, ICallbackVideoClear callback);

    void setSystemDelete(ISystemDelete iSystemDelete);

    void destroy();
}
