/*
 * Runs one GET on RestApi through AsyncRestCall, which delivers the decoded object or the failure
 * to the callback.
 */
package com.zalsavo.faar.service.rest.privateapi;

import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.rest.AsyncRestCall;

import org.springframework.http.HttpHeaders;

/**
 * Fetches an object with GET on a background thread.
 */
public class ObjectRestClient<T> extends AsyncRestCall<T> {
    private final RestApi restApi;

    public ObjectRestClient(RestApi restApi) {
        this.restApi = restApi;
    }

    public final void get(String url, Class<T> type, ServiceCallback<T> callback) {
        // The type is passed along so that doRequest can use it to decode the response; no body or
        // headers are sent.
        executeAsync(url, null, type, callback);
    }

    @Override
    protected final T doRequest(String url, HttpHeaders headers, Object entity, Class<T> type) {
        return restApi.get(url, type);
    }
}
