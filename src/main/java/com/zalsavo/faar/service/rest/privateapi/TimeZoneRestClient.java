package com.zalsavo.faar.service.rest.privateapi;

import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.rest.AsyncRestCall;

import org.springframework.http.HttpHeaders;

/**
 * PUTs to the time zone resource on a background thread; the zone travels in the
 * X-Client-Timezone header every request carries.
 */
public class TimeZoneRestClient extends AsyncRestCall<Void> {
    private final RestApi restApi;

    public TimeZoneRestClient(RestApi restApi) {
        this.restApi = restApi;
    }

    public final void execute(String url, Object body, ServiceCallback<Void> callback) {
        executeAsync(url, body, Void.class, callback);
    }

    @Override
    protected final Void doRequest(String url, HttpHeaders headers, Object entity, Class<Void> type) {
        restApi.put(url, entity);
        return null;
    }
}
