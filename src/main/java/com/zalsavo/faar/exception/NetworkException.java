package com.zalsavo.faar.exception;

/**
 * Raised when a request could not reach the server.
 */
public class NetworkException extends RuntimeException {
    public NetworkException(String message) {
        super(message);
    }
}
