package com.zalsavo.faar.service.rest.privateapi;

import org.springframework.http.HttpHeaders;

/**
 * Blocking JSON calls on the backend; failures are thrown (HttpClientErrorException for 4xx).
 */
public interface RestApi {
    <T> T get(String url, Class<T> responseType);

    <T> T getWithHeaders(String url, Class<T> responseType, HttpHeaders httpHeaders);

    <T> T post(String url, Object object, Class<T> responseType);

    void put(String url, Object object);

    void delete(String url);
}
