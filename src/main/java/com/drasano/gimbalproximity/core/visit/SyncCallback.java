/*
 * Blocks a caller until one asynchronous call reports back. onSuccess or onError stores the
 * outcome and opens the latch, and await() then returns the value or throws an Exception made from
 * the error.
 */
package com.drasano.gimbalproximity.core.visit;

import com.drasano.gimbalproximity.ResponseCallback;

import java.util.concurrent.CountDownLatch;

/** Lets a job wait for an asynchronous call; await() throws when the call failed. */
public class SyncCallback<T> implements ResponseCallback<T> {
    /**
     * A count of one, so the first callback releases every thread waiting in await().
     */
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile T result;
    private volatile String error;

    @Override
    public void onSuccess(T value) {
        result = value;
        done.countDown();
    }

    @Override
    public void onError(int code, String message) {
        error = code + ": " + message;
        done.countDown();
    }

    /**
     * Waits with no timeout. For code 7 and message "x" the thrown message reads "7: x".
     */
    public T await() throws Exception {
        done.await();
        if (error != null) {
            throw new Exception(error);
        }
        return result;
    }
}
