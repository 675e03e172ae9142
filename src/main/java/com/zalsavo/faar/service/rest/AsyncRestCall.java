/*
 * Base for REST calls that run off the caller's thread. executeAsync starts a new thread that
 * calls the subclass's doRequest and hands the result or error to the ServiceCallback, which
 * therefore runs on that background thread.
 */
package com.zalsavo.faar.service.rest;

import com.ralrelix.logging.Logger;
import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.exception.ServiceException;

import org.springframework.http.HttpHeaders;
import org.springframework.web.client.HttpClientErrorException;

public abstract class AsyncRestCall<T> {

    /**
     * Runs on the background thread; exceptions it throws become callback failures rather than
     * propagating.
     */
    protected abstract T doRequest(String baseUrl, HttpHeaders headers, Object entityObj, Class<T> tClass);

    private static final Logger LOG = AppUtils.newLogger(AsyncRestCall.class.getName());

    private static int threadCounter;

    protected final void executeAsync(final String baseUrl, final Object entityObj, final Class<T> tClass, final ServiceCallback<T> callback) {
        try {
            // Run the request on a new thread.
            // Threads are named BkgdRest-1, BkgdRest-2 and so on, from a counter shared by all
            // instances.
            Thread thread = new Thread(new Runnable() {

                // Never assigned, so doRequest always receives null headers here.
                private HttpHeaders headers = null;

                public final void run() {
                    try {
                        try {
                            T result = doRequest(baseUrl, headers, entityObj, tClass);
                            callback.success(result);
                        } catch (ServiceException e) {
                            LOG.error(e.getMessage(), e);
                            callback.failure(e.getErrorCode(), e.getMessage());
                        } catch (HttpClientErrorException e) {
                            LOG.error(e.getMessage(), e);
                            callback.failure(e.getStatusCode().value(), e.getMessage());
                        } catch (Throwable e) {
                            LOG.error(e.getMessage(), e);
                            callback.failure(10001, e.getMessage());
                        }
                    } catch (Throwable e) {
                        // the failure callback itself threw
                        LOG.error(e.getMessage(), e);
                    }
                }
            }, "BkgdRest-"+(++threadCounter));
            thread.start();
        } catch (Throwable e) {
            LOG.error(e.getMessage(), e);
            callback.failure(10001, e.getMessage());
        }
    }


}
