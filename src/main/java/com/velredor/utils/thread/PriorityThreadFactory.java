/*
 * Creates threads that set their own Android thread priority when they start, before running the
 * given task. Factory instances give each thread a per-instance number in its name and apply a
 * fixed priority. The static helpers build one named thread and clamp the priority into the
 * foreground-to-lowest range.
 */
package com.velredor.utils.thread;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class PriorityThreadFactory implements ThreadFactory {

    /**
     * Same value as Process.THREAD_PRIORITY_BACKGROUND; larger values mean lower priority.
     */
    public final static int THREAD_PRIORITY_DEFAULT = 10;

    /**
     * Starts at 0, so the first thread from a factory named "io" is called
     * "PriorityThreadFactory-io-0".
     */
    private final AtomicInteger mNumber = new AtomicInteger();
    private final String mName;
    private int mPriority;

    public PriorityThreadFactory(String name) {
        mName = name;
        mPriority = THREAD_PRIORITY_DEFAULT;
    }

    public PriorityThreadFactory(String name, int priority) {
        mName = name;
        mPriority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "PriorityThreadFactory-" + mName + "-" + mNumber.getAndIncrement()) {
            @Override
            public void run() {
                // Done inside run because setThreadPriority affects the calling thread, so it must
                // execute on the new thread rather than the creator.
                Process.setThreadPriority(mPriority);
                super.run();
            }
        };
    }

    public static Thread newThread(String name, Runnable r) {
        return newThread(name, THREAD_PRIORITY_DEFAULT, r);
    }

    public static Thread newThread(String name, final int priority, Runnable r) {
        return new Thread(r, "PriorityThreadFactory-" + name) {
            @Override
            public void run() {
                int p;

                // Clamp into the range [THREAD_PRIORITY_FOREGROUND, THREAD_PRIORITY_LOWEST]
                if (priority > Process.THREAD_PRIORITY_LOWEST) {
                    // For example, a request of 25 becomes 19.
                    p = Process.THREAD_PRIORITY_LOWEST;
                } else if (priority < Process.THREAD_PRIORITY_FOREGROUND) {
                    p = Process.THREAD_PRIORITY_FOREGROUND;
                } else {
                    p = priority;
                }

                Process.setThreadPriority(p);
                super.run();
            }
        };
    }
}
