/*
 * Implements RestApi over a Spring RestTemplate. Each public method wraps its body and headers in
 * an HttpEntity and passes it to exchange, which performs the call and returns the deserialised
 * response body. addDefaultHeaders stamps every request with the client timezone, platform and
 * User-Agent.
 */
package com.zalsavo.faar.service.rest;

import com.ralrelix.logging.TraceLogger;
import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.service.rest.privateapi.RestApi;
import com.zalsavo.faar.service.rest.privateapi.UserAgentBuilder;
import com.zalsavo.gojira.crypto.JsonFormatter;

import java.util.TimeZone;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class RestClient implements RestApi {

    private static final TraceLogger LOG = AppUtils.newTraceLogger(RestClient.class.getName());

    private final RestTemplate restTemplate;
    private final UserAgentBuilder userAgentBuilder;

    private static final String USER_AGENT = "User-Agent";

    public RestClient(RestTemplate restTemplate, UserAgentBuilder userAgentBuilder) {
        this.restTemplate = restTemplate;
        this.userAgentBuilder = userAgentBuilder;
    }

    @Override
    public final <T> T get(String url, Class<T> responseType) {
        return getWithHeaders(url, responseType, new HttpHeaders());
    }

    @Override
    public final <T> T getWithHeaders(String url, Class<T> responseType, HttpHeaders httpHeaders) {
        // The caller's HttpHeaders object is modified in place. Because add appends, passing the
        // same object again yields repeated values for these headers.
        return exchange(url, responseType, new HttpEntity(addDefaultHeaders(httpHeaders)), HttpMethod.GET);
    }

    @Override
    public final <T> T post(String url, Object object, Class<T> responseType) {
        return exchange(url, responseType, new HttpEntity(object, addDefaultHeaders(new HttpHeaders())), HttpMethod.POST);
    }

    @Override
    public final void put(String url, Object object) {
        // With a null response type no body is read, and the null result is discarded.
        exchange(url, null, new HttpEntity(object, addDefaultHeaders(new HttpHeaders())), HttpMethod.PUT);
    }

    @Override
    public final void delete(String url) {
        exchange(url, null, new HttpEntity(addDefaultHeaders(new HttpHeaders())), HttpMethod.DELETE);
    }

    private <T> T exchange(String url, Class<T> responseType, HttpEntity<?> httpEntity, HttpMethod method) {

        if (LOG.isEnabled()) {
            // trace messages are built but not written
            String requestUrl = "Request URL:" + method.name() + " - " + url;
            String requestBody = "Request BODY:" + httpEntity.getBody();
            String requestHeaders = "Request HEADERS:" + httpEntity.getHeaders();
        }

        // Exceptions from RestTemplate are not caught here; they propagate to the caller of get,
        // post, put or delete.
        ResponseEntity<T> res = restTemplate.exchange(url, method, httpEntity, responseType);
        T resBody = res.getBody();

        // The body is serialised to JSON only when tracing is enabled, so the formatting cost is
        // skipped otherwise.
        if (LOG.isEnabled()) {
            String result = method.name() + " RESULT - " + res.getStatusCode() + "  " + url + "\n" + JsonFormatter.toJson(resBody);
        }
        return resBody;

    }

    private HttpHeaders addDefaultHeaders(HttpHeaders httpHeaders) {

        // Null is tolerated so callers of getWithHeaders may pass none; a fresh instance is used
        // instead.
        if (httpHeaders == null) {
            httpHeaders = new HttpHeaders();
        }

        // Example: a device whose default zone is Europe/Berlin sends X-Client-Timezone:
        // Europe/Berlin.
        httpHeaders.add("X-Client-Timezone", TimeZone.getDefault().getID());
        httpHeaders.add("X-Client-Platform", "android");

        //Add User-Agent
        httpHeaders.add(USER_AGENT, userAgentBuilder.getUserAgent());

        return httpHeaders;
    }
}
