/*
 * Feeds queued products to the callback on at most one consumer thread at a time. addProduct
 * enqueues a product and starts a thread only when mRunning is false. mRunning is read and changed
 * only under the instance lock. An addProduct racing with the thread's exit therefore either
 * leaves its product in the queue for the isEmpty check, or finds mRunning false and starts a new
 * thread.
 */
package com.dratetor.cleansdk.sdk.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Hands queued products to a callback on a background thread. The thread ends after waiting
 * mWaitTime ms for a product and is started again by the next addProduct.
 */
public class AsyncConsumerTask<T> {

    public interface ConsumerCallback<T> {
        void consumeProduct(T product);
    }

    private final LinkedBlockingQueue<T> mQueue = new LinkedBlockingQueue<T>();
    private final long mWaitTime;
    private final ConsumerCallback<T> mCallback;
    private boolean mRunning;

    private AsyncConsumerTask(Builder<T> builder) {
        mWaitTime = builder.mWaitTime;
        mCallback = builder.mCallback;
    }

    public void addProduct(T product) {
        // The product is enqueued before mRunning is checked, so an exiting thread's isEmpty check
        // either sees it or has already cleared mRunning.
        mQueue.offer(product);
        synchronized (this) {
            if (mRunning) {
                return;
            }
            mRunning = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    T product = null;
                    try {
                        // An interrupt leaves product null and is handled like a timeout.
                        product = mQueue.poll(mWaitTime, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                    }
                    if (product == null) {
                        synchronized (AsyncConsumerTask.this) {
                            // A product added while the poll timed out is taken by this thread.
                            if (mQueue.isEmpty()) {
                                mRunning = false;
                                return;
                            }
                        }
                        continue;
                    }
                    // A throwing callback is swallowed; letting it escape would end the thread
                    // while mRunning stays true, and no later product would ever be consumed.
                    try {
                        mCallback.consumeProduct(product);
                    } catch (Throwable e) {
                    }
                }
            }
        }, "AsyncConsumerTask").start();
    }

    public static class Builder<T> {
        private long mWaitTime;
        private ConsumerCallback<T> mCallback;

        /**
         * The default wait is 0, and poll then returns at once on an empty queue, so the thread
         * exits as soon as the queue drains.
         */
        public Builder<T> mWaitTime(long waitTime) {
            mWaitTime = waitTime;
            return this;
        }

        /**
         * If no callback is set, consumeProduct throws a NullPointerException, which the catch
         * swallows, so each product is silently dropped.
         */
        public Builder<T> mCallback(ConsumerCallback<T> callback) {
            mCallback = callback;
            return this;
        }

        public AsyncConsumerTask<T> build() {
            return new AsyncConsumerTask<T>(this);
        }
    }
}
