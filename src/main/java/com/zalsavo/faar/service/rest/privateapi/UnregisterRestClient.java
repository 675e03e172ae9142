/*
 * Sends one DELETE to the given URL through AsyncRestCall and reports the outcome to the callback.
 */
package com.zalsavo.faar.service.rest.privateapi;

import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.rest.AsyncRestCall;

import org.springframework.http.HttpHeaders;

/**
 * DELETEs the user on a background thread.
 */
public class UnregisterRestClient extends AsyncRestCall<Void> {
    private final RestApi restApi;

    public UnregisterRestClient(RestApi restApi) {
        this.restApi = restApi;
    }

    public final void execute(String url, ServiceCallback<Void> callback) {
        // Void.class and a null body are passed because DELETE sends nothing and reads back
        // nothing.
        executeAsync(url, null, Void.class, callback);
    }

    @Override
    protected final Void doRequest(String url, HttpHeaders headers, Object entity, Class<Void> type) {
        // A DELETE gives no body, so null is the only result left to return.
        restApi.delete(url);
        return null;
    }
}
