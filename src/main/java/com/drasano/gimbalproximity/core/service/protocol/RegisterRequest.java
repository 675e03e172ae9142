/*
 * Request for the register call; the server answers with a new receiver uuid.
 */
package com.drasano.gimbalproximity.core.service.protocol;

/** Registration of an app as a receiver. */
public class RegisterRequest {
    /**
     * The app's credentials, sent as the POST body.
     */
    private String appId;
    private String appSecret;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }
}
