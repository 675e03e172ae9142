package com.drasano.gimbalproximity;

/** Result of an asynchronous call: the value, or an error code and message. */
public interface ResponseCallback<T> {
    void onSuccess(T result);

    void onError(int code, String message);
}
