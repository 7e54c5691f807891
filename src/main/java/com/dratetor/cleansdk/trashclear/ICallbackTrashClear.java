/*
 * Clear callbacks: start, progress as index of total, finished result.
 */
package com.dratetor.cleansdk.trashclear;

public interface ICallbackTrashClear {
    void onStart();

    void onProgress(int index, int total, TrashInfo info);

    void onFinished(int result);
}
