/*
 * Runs one POST on RestApi through AsyncRestCall and passes the decoded answer of the given type
 * to the callback.
 */
package com.zalsavo.faar.service.rest.privateapi;

import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.rest.AsyncRestCall;

import org.springframework.http.HttpHeaders;

/**
 * POSTs an object and reads the answer on a background thread.
 */
public class PushDetailRestClient<T> extends AsyncRestCall<T> {
    private final RestApi restApi;

    public PushDetailRestClient(RestApi restApi) {
        this.restApi = restApi;
    }

    public final void post(String url, Object body, Class<T> type, ServiceCallback<T> callback) {
        // The body travels as AsyncRestCall's entity and is posted as it is.
        executeAsync(url, body, type, callback);
    }

    @Override
    protected final T doRequest(String url, HttpHeaders headers, Object entity, Class<T> type) {
        return restApi.post(url, entity, type);
    }
}
