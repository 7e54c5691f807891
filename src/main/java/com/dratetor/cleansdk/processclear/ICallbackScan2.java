/*
 * Listener that ProcessClearHelper notifies of scan start, progress, each item with byte totals,
 * and the result.
 */
package com.dratetor.cleansdk.processclear;

public interface ICallbackScan2 {
/**
     * 开始扫描
     */
    void onStart();

    void onProgressUpdate(int progress, int total);

    void onFoundJunk(long totalSize, long selectedSize, AppPackageInfo info);

    void onFinished(int result);
}
