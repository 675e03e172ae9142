/*
 * Serves as both the REST client and the API it returns in client-only mode. Every request method
 * throws a new ServiceException with code 20000, and no network call is made.
 */
package com.zalsavo.faar.service;

import com.zalsavo.faar.service.exception.ServiceException;
import com.zalsavo.faar.service.rest.privateapi.RestApi;
import com.zalsavo.faar.service.rest.privateapi.RestApiClient;

import org.springframework.http.HttpHeaders;

/**
 * The REST client of client-only mode: no call reaches a server, each one fails with 20000.
 */
public class NoOpRestApiClient implements RestApiClient, RestApi {
    @Override
    public final RestApi getRestApi() {
        // Returning itself means callers that ask the client for its API get the same failing
        // methods.
        return this;
    }

    /**
     * A new exception is built for each call, so each failure carries its own stack trace.
     */
    private static ServiceException clientOnly() {
        return new ServiceException(20000, "Client only mode not implemented");
    }

    @Override
    public final <T> T get(String url, Class<T> responseType) {
        throw clientOnly();
    }

    @Override
    public final <T> T getWithHeaders(String url, Class<T> responseType, HttpHeaders httpHeaders) {
        throw clientOnly();
    }

    @Override
    public final <T> T post(String url, Object object, Class<T> responseType) {
        throw clientOnly();
    }

    @Override
    public final void put(String url, Object object) {
        throw clientOnly();
    }

    @Override
    public final void delete(String url) {
        throw clientOnly();
    }
}
