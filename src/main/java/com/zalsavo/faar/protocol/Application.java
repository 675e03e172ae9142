/*
 * A plain bean of the registration request. JsonMapper writes each non-null field under its field
 * name; customOptIn is a primitive, so it is always written, as false by default.
 */
package com.zalsavo.faar.protocol;

/**
 * An application registration request: API key, signing fingerprint and package.
 */
public class Application {
    /**
     * These four strings stay null, and are left out of the JSON, until they are set.
     */
    private String apiKey;
    private String fingerprint;
    private String identifier;
    private String platform;
    private boolean customOptIn;

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public boolean isCustomOptIn() {
        return customOptIn;
    }

    public void setCustomOptIn(boolean customOptIn) {
        this.customOptIn = customOptIn;
    }
}
