/*
 * Each method passes its arguments unchanged to dispatch, so Handler-bound callbacks get the call
 * posted and the others get it directly, in registration order. Both onFoundJunk overloads are
 * forwarded separately: TrashClearSDKHelper sends the typed one with category totals and the other
 * with overall totals.
 */
package com.dratetor.cleansdk;

import com.dratetor.cleansdk.trashclear.TrashInfo;

/**
 * Forwards scan callbacks to every registered callback.
 */
class CallbackScanHelper extends CallbackDispatcher<IClear.ICallbackScan> implements IClear.ICallbackScan {
    @Override
    public void onStart() {
        dispatch(cb -> cb.onStart());
    }

    @Override
    public void onProgressUpdate(int percent, int averageValue, String name) {
        dispatch(cb -> cb.onProgressUpdate(percent, averageValue, name));
    }

    @Override
    public void onFoundJunk(int type, long totalSize, long clearableSize, TrashInfo info) {
        dispatch(cb -> cb.onFoundJunk(type, totalSize, clearableSize, info));
    }

    /**
     * Overall totals across all categories; the typed overload above carries one category's
     * totals.
     */
    @Override
    public void onFoundJunk(long totalSize, long clearableSize, TrashInfo info) {
        dispatch(cb -> cb.onFoundJunk(totalSize, clearableSize, info));
    }

    @Override
    public void onSingleTaskEnd(int type, long totalSize, long clearableSize) {
        dispatch(cb -> cb.onSingleTaskEnd(type, totalSize, clearableSize));
    }

    @Override
    public void onAllTaskEnd(boolean isCanceled) {
        dispatch(cb -> cb.onAllTaskEnd(isCanceled));
    }
}
