/*
 * Passes one value from a callback thread to a caller through a latch with a count of one. set may
 * run before or after get starts waiting.
 */
package com.umeng.utils;

import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Hands a value from an asynchronous callback to a caller that waits for it a limited time.
 */
public class AsyncResultHolder<T> {
    private static final String TAG = AsyncResultHolder.class.getName();
    private final String mName;
    private final CountDownLatch mLatch = new CountDownLatch(1);
    private volatile T mValue;

    public AsyncResultHolder(String name) {
        this.mName = name;
    }

    public void set(T value) {
        // The value is written before the count drops, so a caller released by the latch sees it.
        mValue = value;
        mLatch.countDown();
    }

    /**
     * Returns the value once set has been called, waiting at most timeoutMillis for it, else
     * defaultValue.
     */
    public T get(T defaultValue, int timeoutMillis) {
        try {
            // await returns false on timeout, and the default is returned then. A timeout of 0
            // checks once without waiting.
            if (mLatch.await(timeoutMillis, TimeUnit.MILLISECONDS)) {
                return mValue;
            }
            Log.w(TAG, mName + ": no result within " + timeoutMillis + "ms");
        } catch (InterruptedException e) {
            // Puts the interrupt flag back, then falls through to the default value.
            Thread.currentThread().interrupt();
        }
        return defaultValue;
    }
}
