/*
 * Holds startup work in two ordered queues until notifyDelayTask fires once. Every delayTasks
 * entry runs before any endTasks entry, each in insertion order unless addDelayTask was given an
 * index. After that single flush, every add method runs its Runnable at once on the caller's
 * thread.
 */
package com.syrenor.calendar.clean.utils;

import android.util.Log;

import java.util.ArrayList;

/**
 * Runs queued tasks once {@link #notifyDelayTask()} is called; after that, tasks run immediately.
 */
public class MainDelayTaskManager {

    public volatile boolean isInited = false;
    private ArrayList<Runnable> delayTasks = new ArrayList<Runnable>();
    private ArrayList<Runnable> endTasks = new ArrayList<Runnable>();

    public void addDelayTask(Runnable runnable) {
        if (isInited) {
            runnable.run();
        } else {
            delayTasks.add(runnable);
        }
    }

    /**
     * The index follows ArrayList.add rules, so it must lie between 0 and the current queue size
     * or IndexOutOfBoundsException is thrown; it is ignored once the queues have been flushed.
     */
    public void addDelayTask(int index, Runnable runnable) {
        if (isInited) {
            runnable.run();
        } else {
            delayTasks.add(index, runnable);
        }
    }

    public void addEndTasks(Runnable runnable) {
        if (isInited) {
            runnable.run();
        } else {
            endTasks.add(runnable);
        }
    }

    public void notifyDelayTask() {
        if (!isInited) {
            Log.i("kcc", "hehe");
            long last = System.currentTimeMillis();
            // The flag is set before the queues run. A task that adds another task therefore runs
            // it immediately, instead of adding to the list being iterated, which would throw
            // ConcurrentModificationException. Any later call does nothing.
            isInited = true;
            for (Runnable runnable : delayTasks) {
                runnable.run();
            }
            delayTasks.clear();
            for (Runnable runnable : endTasks) {
                runnable.run();
            }
            endTasks.clear();
            // Logs the flush duration in milliseconds.
            Log.i("kcc", "hehe ******" + (System.currentTimeMillis() - last));
        }
    }

}
