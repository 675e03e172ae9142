/*
 * Filled by ServerErrorParser; when the body is not JSON, code keeps its default of 0 and reason
 * holds the raw body.
 */
package com.drasano.gimbalproximity.core.service.protocol;

/** A server's error answer: its code and reason. */
public class ServerError {
    private int code;
    private String reason;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
