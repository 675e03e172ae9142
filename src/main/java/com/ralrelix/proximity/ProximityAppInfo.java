package com.ralrelix.proximity;

/** The app's registration with the proximity server. */
public final class ProximityAppInfo {
    private final String appId;
    private final String receiverUuid;

    public ProximityAppInfo(String appId, String receiverUuid) {
        this.appId = appId;
        this.receiverUuid = receiverUuid;
    }

    public String getAppId() {
        return appId;
    }

    /** Null until the app has registered. */
    public String getReceiverUuid() {
        return receiverUuid;
    }
}
