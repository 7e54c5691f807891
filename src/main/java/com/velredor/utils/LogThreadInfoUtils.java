/*
 * Samples thread stack traces on a background thread and logs them all at once when sampling
 * stops. logThreadStacktrace sets the shared volatile flag and starts one sampler thread. The
 * sampler collects entries in memory while that flag stays true. Setting the flag false from
 * outside ends the loop after the current sample and writes every collected entry through
 * LogUtils.e.
 */
package com.velredor.utils;

import android.os.SystemClock;

import com.velredor.utils.thread.PriorityThreadFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LogThreadInfoUtils {

    private static final String TAG = "LogThreadInfoUtils";

    /**
     * True while a sampler is running; it both blocks a second start and serves as the sampler's
     * stop signal, and volatile makes a write from another thread visible to the loop.
     */
    public static volatile boolean logThreadStackTrace;


    /**
     * Being synchronized with the flag check means concurrent calls start at most one sampler
     * while the flag is true; interval is the pause in milliseconds between samples.
     */
    public static synchronized void logThreadStacktrace(final boolean allThreads, final Thread theThread, final int interval) {

        if (logThreadStackTrace) {
            return;
        }

        logThreadStackTrace = true;

        Thread thread = PriorityThreadFactory.newThread("LogThreadInfoUtils-logThreadStacktrace", new Runnable() {
            @Override
            public void run() {
                logThreadStacktraceImp(allThreads, theThread, interval);
            }
        });

        thread.start();
    }


    private static void logThreadStacktraceImp(boolean allThreads, Thread theThread, int interval) {
        // i numbers every entry across all samples and threads, so with three threads that all
        // have stacks, the second sample's entries are numbered 4 to 6.
        int i = 0;

        List<String> logList = new ArrayList<>();

        while (true) {
            if (allThreads) {
                Set<Map.Entry<Thread, StackTraceElement[]>> allStackTracesSet = Thread.getAllStackTraces().entrySet();

                for (Map.Entry<Thread, StackTraceElement[]> item : allStackTracesSet) {
                    Thread thread = item.getKey();
                    StackTraceElement[] stackTraceElements = item.getValue();

                    // Threads with no frames are skipped and take no number.
                    if (stackTraceElements == null || stackTraceElements.length <= 0) {
                        continue;
                    }

                    if (thread != null && thread.isAlive()) {
                        // Each entry holds the count, then the milliseconds of elapsedRealtime
                        // since LogUtils.START_TIME, then one frame per line.
                        StringBuilder logStackBuilder = new StringBuilder("log_count " + (++i) + " " + (SystemClock.elapsedRealtime() - LogUtils.START_TIME) + " ");

                        for (StackTraceElement stackTraceElement : stackTraceElements) {
                            logStackBuilder.append(stackTraceElement.toString());
                            logStackBuilder.append("\n");
                        }

                        logList.add(logStackBuilder.toString());

                    } else {
                        logList.add("log_count " + (++i) + " thread is not alive. thread state: " + (thread != null ? thread.getState() : ""));
                    }
                }

            } else {
                if (theThread != null && theThread.isAlive()) {
                    StackTraceElement[] stackTraceElements = theThread.getStackTrace();

                    StringBuilder logStackBuilder = new StringBuilder("log_count " + (++i) + " " + (SystemClock.elapsedRealtime() - LogUtils.START_TIME) + " ");

                    for (StackTraceElement stackTraceElement : stackTraceElements) {
                        logStackBuilder.append(stackTraceElement.toString());
                        logStackBuilder.append("\n");
                    }

                    logList.add(logStackBuilder.toString());

                } else {
                    logList.add("log_count " + (++i) + " thread is not alive. thread state: " + (theThread != null ? theThread.getState() : ""));
                }
            }

            // The flag is checked only after a sample, so at least one sample is always taken, and
            // a stop that arrives during a sleep still gets one more sample. An interrupt is
            // printed and sampling continues.
            if (logThreadStackTrace) {
                try {
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                logThreadStackTrace = false;
                break;
            }
        }

        // Nothing is logged until the loop ends, so every entry stays in logList for the whole
        // run.
        for (int j = 0; j < logList.size(); j++) {
            LogUtils.e(TAG, "log: " + logList.get(j));
        }

    }
}
