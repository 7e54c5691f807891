/*
 * Lazily creates one process-wide executor backed by a single worker thread, so submitted tasks
 * run one at a time in submission order. Submission errors are swallowed unless the caller asks
 * for them to be rethrown.
 */
package com.velredor.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalExecutor {
    /**
     * Volatile makes the double-checked lock in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile LocalExecutor sInstance;

    private final ExecutorService executorService;

    private LocalExecutor() {
        executorService = Executors.newSingleThreadExecutor();
    }

    public static LocalExecutor getInstance() {
        if (sInstance == null) {
            synchronized (LocalExecutor.class) {
                if (sInstance == null) {
                    sInstance = new LocalExecutor();
                }
            }
        }
        return sInstance;
    }

    public void submit(Runnable runnable, boolean shouldThrow) {
        try {
            executorService.submit(runnable);
        } catch (Throwable e) {
            if (shouldThrow) {
                throw e;
            }
        }
    }

    public void submit(Runnable runnable) {
        submit(runnable, false);
    }
}
