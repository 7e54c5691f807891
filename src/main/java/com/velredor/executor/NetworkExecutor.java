/*
 * Lazily creates one process-wide pool, a FifoPriorityThreadPoolExecutor sized to the processor
 * count, and hands submitted tasks to it; submission errors are dropped unless shouldThrow is set.
 */
package com.velredor.executor;

import java.util.concurrent.ExecutorService;

public class NetworkExecutor {
    private static volatile NetworkExecutor sInstance;

    private final ExecutorService executorService;

    private NetworkExecutor() {
        // Example: 8 available processors gives 8 threads; a count below 1 is raised to 1 so the
        // pool is never asked for zero threads.
        int bestThreadCount = Runtime.getRuntime().availableProcessors();
        if (bestThreadCount < 1) {
            bestThreadCount = 1;
        }
        executorService = new FifoPriorityThreadPoolExecutor(bestThreadCount);
    }

    public static NetworkExecutor getInstance() {
        if (sInstance == null) {
            synchronized (NetworkExecutor.class) {
                if (sInstance == null) {
                    sInstance = new NetworkExecutor();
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
