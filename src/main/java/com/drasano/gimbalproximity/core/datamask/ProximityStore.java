/*
 * Reads and writes the registration's string values one key at a time in a preferences file. A
 * getter returns null for a key that was never written. Every write commits synchronously, so the
 * value is on disk by the time the setter returns.
 */
package com.drasano.gimbalproximity.core.datamask;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's credentials and registration with the proximity server, in the preferences file
 * "proximity.registration". The receiver id and receiver uuid are both the registered uuid.
 */
public class ProximityStore {
    private final SharedPreferences preferences;

    public ProximityStore(Context context) {
        // MODE_PRIVATE limits the file, which holds the app secret and tokens, to this app.
        preferences = context.getSharedPreferences("proximity.registration", Context.MODE_PRIVATE);
    }

    public String getAppId() {
        return get("appId");
    }

    public void setAppId(String appId) {
        put("appId", appId);
    }

    public String getAppSecret() {
        return get("appSecret");
    }

    public void setAppSecret(String appSecret) {
        put("appSecret", appSecret);
    }

    public String getUuid() {
        return get("uuid");
    }

    public void setUuid(String uuid) {
        put("uuid", uuid);
    }

    public String getReceiverId() {
        return getUuid();
    }

    public String getReceiverUuid() {
        return getUuid();
    }

    public String getAccessToken() {
        return get("accessToken");
    }

    public void setAccessToken(String accessToken) {
        put("accessToken", accessToken);
    }

    /**
     * There is no getter for the refresh token in this class, so it is only ever written here.
     */
    public void setRefreshToken(String refreshToken) {
        put("refreshToken", refreshToken);
    }

    public String getCallbackUrl() {
        return get("callbackUrl");
    }

    public void setCallbackUrl(String callbackUrl) {
        put("callbackUrl", callbackUrl);
    }

    public void setIdentifier(String identifier) {
        put("identifier", identifier);
    }

    public String getIdentifier() {
        return get("identifier");
    }

    public void clear() {
        // Removes every key, including the app id, secret and callback URL, not only the session
        // tokens.
        preferences.edit().clear().commit();
    }

    private String get(String key) {
        return preferences.getString(key, null);
    }

    private void put(String key, String value) {
        // commit blocks the calling thread until the write is on disk. Each call opens its own
        // editor, so two setters make two separate writes. A null value removes the key, and a
        // later get then returns null.
        preferences.edit().putString(key, value).commit();
    }
}
