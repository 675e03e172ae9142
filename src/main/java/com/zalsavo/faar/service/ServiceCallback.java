package com.zalsavo.faar.service;

/**
 * Result of an asynchronous service call: exactly one of the two methods is called.
 */
public interface ServiceCallback<T> {
    void success(T result);

    void failure(int errorCode, String errorMessage);
}
