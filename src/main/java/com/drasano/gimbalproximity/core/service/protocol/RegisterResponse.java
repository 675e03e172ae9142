package com.drasano.gimbalproximity.core.service.protocol;

/** The new receiver's uuid and the app's OAuth callback URL. */
public class RegisterResponse {
    private String uuid;
    private String callbackUrl;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }
}
