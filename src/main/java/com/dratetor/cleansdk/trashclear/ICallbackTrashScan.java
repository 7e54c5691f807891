/*
 * Scan callbacks: start, path progress, found items, task ends, final result.
 */
package com.dratetor.cleansdk.trashclear;

public interface ICallbackTrashScan {
    void onStart();

    void onProgress(int progress, int total, String path);

    void onFoundItem(TrashInfo info);

    void onSingleTaskEnd(int progress);

    void onFinished(int result);
}
