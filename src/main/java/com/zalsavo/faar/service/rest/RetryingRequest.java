/*
 * Runs the subclass's doRequest up to three times, sleeping longer after each failure, and returns
 * the first non-null result.
 */
package com.zalsavo.faar.service.rest;

import com.ralrelix.logging.Logger;
import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.exception.NetworkException;
import com.zalsavo.faar.service.exception.ServiceException;

public abstract class RetryingRequest {

    protected abstract Object doRequest();

    private static final Logger LOG = AppUtils.newLogger(RetryingRequest.class.getName());

    private final long retryDelayMillis;

    public RetryingRequest(long retryDelayMillis) {
        this.retryDelayMillis = retryDelayMillis;
    }

    public final Object executeWithRetry() {

        // Thrown when doRequest returns null before any attempt has failed; otherwise the latest
        // caught exception is thrown.
        RuntimeException lastException = new NetworkException("Problem with network, please try again later");
        Object result = null;

        for (int i = 0; i < 3; i++) {
            try {
                result = doRequest();
                break;
            } catch (RuntimeException e) {
                lastException = e;
                if (e instanceof ServiceException) {
                    // Service errors are not retried.
                    throw e;
                }
                LOG.warn("Received exception, retrying", e);
                try {
                    // With a 1000 ms delay the waits are 1000, 2000 and 3000 ms, including one
                    // after the third and final failure.
                    Thread.sleep(retryDelayMillis * (i + 1)); // sleep longer with each attempt
                } catch (InterruptedException e1) {
                    LOG.error(e1.getMessage(), e1);
                }
            }
        }
        // A null return ends the loop at once without retrying and is treated as a failure.
        if (result == null) {
            throw lastException;
        }

        return result;
    }


}
