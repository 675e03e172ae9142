/*
 * Bean of the device's push registration: token, platform and device id. All three are strings
 * that stay null, and so unwritten by JsonMapper, until set.
 */
package com.zalsavo.faar.protocol;

/**
 * The push registration of this device sent to the backend.
 */
public class UserPushDetail {
    private String pushToken;
    private String platform;
    private String deviceId;

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
