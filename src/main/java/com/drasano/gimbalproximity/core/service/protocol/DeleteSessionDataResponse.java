package com.drasano.gimbalproximity.core.service.protocol;

/** The receiver uuid that replaces the deleted one. */
public class DeleteSessionDataResponse {
    private String uuid;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
