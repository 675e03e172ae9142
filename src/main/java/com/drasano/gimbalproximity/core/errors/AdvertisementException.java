package com.drasano.gimbalproximity.core.errors;

/** An internal engine failure, e.g. an advertisement that cannot be parsed. */
public class AdvertisementException extends RuntimeException {
    private final ErrorCode errorCode;

    public AdvertisementException(ErrorCode errorCode) {
        this(errorCode, null);
    }

    public AdvertisementException(ErrorCode errorCode, Throwable cause) {
        super(errorCode.name(), cause);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
