package com.zalsavo.faar.service.exception;

/**
 * A service failure carrying the error code reported to ServiceCallback.failure.
 */
public class ServiceException extends RuntimeException {
    private final int errorCode;

    public ServiceException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public final int getErrorCode() {
        return errorCode;
    }
}
