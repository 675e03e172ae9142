package com.zalsavo.faar.json;

/**
 * JSON text could not be read into the requested type.
 */
public class JsonReadException extends Exception {
    public JsonReadException(String message) {
        super(message);
    }

    public JsonReadException(Throwable cause) {
        super(cause);
    }
}
