package com.drasano.gimbalproximity.core;

/** The receiver's registration: its uuid and, after OAuth, the user's access token. */
public final class ProximityCredentials {
    private final String uuid;
    private final String accessToken;

    public ProximityCredentials(String uuid, String accessToken) {
        this.uuid = uuid;
        this.accessToken = accessToken;
    }

    public String getToken() {
        return accessToken;
    }

    public String getSightingsReceiverId() {
        return uuid;
    }

    public String getResolveReceiverId() {
        return uuid;
    }
}
