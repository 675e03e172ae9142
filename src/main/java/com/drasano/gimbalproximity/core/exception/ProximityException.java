/*
 * The message also becomes the exception's own message, so logs and getMessage show it.
 */
package com.drasano.gimbalproximity.core.exception;

import com.ralrelix.proximity.ProximityError;

/** A Proximity API failure with its error code and message. */
public class ProximityException extends RuntimeException {
    private final int errorCode;
    private final String errorMessage;

    public ProximityException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * Takes both the code and the message from the ProximityError, so each subclass only has to
     * name its error.
     */
    public ProximityException(ProximityError error) {
        this(error.getCode(), error.getMessage());
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
