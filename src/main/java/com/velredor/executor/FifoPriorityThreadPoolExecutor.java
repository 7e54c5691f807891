/*
 * ThreadPoolExecutor passes submit calls through newTaskFor, so each submitted task becomes a
 * LoadTask carrying a priority and a sequence number. The PriorityBlockingQueue takes LoadTasks in
 * compareTo order. Core and maximum size are equal and there is no keep-alive, so the pool stays
 * at poolSize threads.
 */
package com.velredor.executor;

import com.velredor.utils.thread.PriorityThreadFactory;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A fixed pool whose queue runs submitted tasks by Prioritized.getPriority() (lower first; tasks
 * that are not Prioritized count as Priority.NORMAL), first in first out among equals.
 */
public class FifoPriorityThreadPoolExecutor extends ThreadPoolExecutor {

    private final AtomicInteger mOrdering = new AtomicInteger();

    public FifoPriorityThreadPoolExecutor(int poolSize) {
        super(poolSize, poolSize, 0, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>(),
                new PriorityThreadFactory("fifo"));
    }

    @Override
    protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
        // getAndIncrement gives each task a distinct, rising number. It breaks ties between equal
        // priorities, which keeps them in submit order; PriorityBlockingQueue alone does not
        // promise any order for equal elements.
        return new LoadTask<>(runnable, value, mOrdering.getAndIncrement());
    }

    @Override
    protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
        return new LoadTask<>(callable, mOrdering.getAndIncrement());
    }

    static class LoadTask<T> extends FutureTask<T> implements Comparable<LoadTask<?>> {
        private final int mPriority;
        private final int mOrder;

        LoadTask(Runnable runnable, T value, int order) {
            super(runnable, value);
            mPriority = runnable instanceof Prioritized ? ((Prioritized) runnable).getPriority() : Priority.NORMAL.ordinal();
            mOrder = order;
        }

        LoadTask(Callable<T> callable, int order) {
            super(callable);
            mPriority = callable instanceof Prioritized ? ((Prioritized) callable).getPriority() : Priority.NORMAL.ordinal();
            mOrder = order;
        }

        @Override
        public int compareTo(LoadTask<?> other) {
            // Priorities 1 and 2 sort by priority alone. Two tasks both at 2 with orders 5 and 7
            // fall through to the order, and 5 runs first.
            int result = Integer.compare(mPriority, other.mPriority);
            return result != 0 ? result : Integer.compare(mOrder, other.mOrder);
        }
    }
}
