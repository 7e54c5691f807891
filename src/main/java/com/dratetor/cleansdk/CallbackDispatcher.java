/*
 * Holds callbacks in registration order, each with its Handler. Registering the same callback
 * again replaces its Handler but keeps its place, as LinkedHashMap does on a re-put.
 */
package com.dratetor.cleansdk;

import android.os.Handler;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps registered callbacks and runs a call on each, on its Handler when one was given.
 */
abstract class CallbackDispatcher<T> {
    interface Call<T> {
        void on(T callback);
    }

    private final Map<T, Handler> mCallbacks = new LinkedHashMap<>();

    public synchronized void registerCallback(T callback, Handler handler) {
        mCallbacks.put(callback, handler);
    }

    public synchronized void unregisterCallback(T callback) {
        mCallbacks.remove(callback);
    }

    void dispatch(final Call<T> call) {
        Map<T, Handler> callbacks;
        synchronized (this) {
            // Copied under the lock and iterated outside it, so a callback may register or
            // unregister during a dispatch without a ConcurrentModificationException; such changes
            // apply from the next dispatch.
            callbacks = new LinkedHashMap<>(mCallbacks);
        }
        for (final Map.Entry<T, Handler> entry : callbacks.entrySet()) {
            if (entry.getValue() == null) {
                call.on(entry.getKey());
            } else {
                // The posted call runs later on the Handler's thread, so it may still arrive after
                // unregisterCallback.
                entry.getValue().post(() -> call.on(entry.getKey()));
            }
        }
    }
}
