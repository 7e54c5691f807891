package com.dratetor.cleansdk;

import android.os.Handler;

import com.dratetor.cleansdk.trashclear.TrashInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Forwards clear callbacks to every registered callback, on its Handler when one was given.
 */
class CallbackClearHelper implements IClear.ICallbackClear {
    private interface Call {
        void on(IClear.ICallbackClear callback);
    }

    private final Map<IClear.ICallbackClear, Handler> mCallbacks = new LinkedHashMap<>();

    public synchronized void registerCallback(IClear.ICallbackClear callback, Handler handler) {
        mCallbacks.put(callback, handler);
    }

    public synchronized void unregisterCallback(IClear.ICallbackClear callback) {
        mCallbacks.remove(callback);
    }

    private void dispatch(final Call call) {
        Map<IClear.ICallbackClear, Handler> callbacks;
        synchronized (this) {
            callbacks = new LinkedHashMap<>(mCallbacks);
        }
        for (final Map.Entry<IClear.ICallbackClear, Handler> entry : callbacks.entrySet()) {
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
    public void onProgressUpdate(int percent, int allCount, TrashInfo info) {
        dispatch(cb -> cb.onProgressUpdate(percent, allCount, info));
    }

    @Override
    public void onFinish(boolean isCanceled) {
        dispatch(cb -> cb.onFinish(isCanceled));
    }
}
