package com.zalsavo.faar.service.rest.privateapi;

/**
 * Hands out the RestApi the service's components call.
 */
public interface RestApiClient {
    RestApi getRestApi();
}
