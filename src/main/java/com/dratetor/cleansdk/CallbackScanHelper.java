package com.dratetor.cleansdk;

import android.os.Handler;

import com.dratetor.cleansdk.trashclear.TrashInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Forwards scan callbacks to every registered callback, on its Handler when one was given.
 */
class CallbackScanHelper implements IClear.ICallbackScan {
    private interface Call {
        void on(IClear.ICallbackScan callback);
    }

    private final Map<IClear.ICallbackScan, Handler> mCallbacks = new LinkedHashMap<>();

    public synchronized void registerCallback(IClear.ICallbackScan callback, Handler handler) {
        mCallbacks.put(callback, handler);
    }

    public synchronized void unregisterCallback(IClear.ICallbackScan callback) {
        mCallbacks.remove(callback);
    }

    private void dispatch(final Call call) {
        Map<IClear.ICallbackScan, Handler> callbacks;
        synchronized (this) {
            callbacks = new LinkedHashMap<>(mCallbacks);
        }
        for (final Map.Entry<IClear.ICallbackScan, Handler> entry : callbacks.entrySet()) {
            if (entry.getValue() == null) {
                call.on(entry.getKey());
            } else {
                entry.getValue().post(() -> call.on(entry.getKey()));
            }
        }
    }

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
