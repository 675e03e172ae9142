package com.zalsavo.faar.service.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The context SDK settings the app ships in its assets (usercontext.properties): the mode
 * ("server" or "client"), the backend URLs, the API key and the feature switches.
 */
public class UserContextProperties {
    static final String FILE = "usercontext.properties";

    private final Properties properties = new Properties();

    public UserContextProperties(Context context) {
        try {
            InputStream in = context.getAssets().open(FILE);
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Missing asset " + FILE, e);
        }
    }

    private String get(String key) {
        String value = properties.getProperty(key);
        return value == null ? null : value.trim();
    }

    private boolean flag(String key) {
        return Boolean.parseBoolean(get(key));
    }

    public final String getClientMode() {
        return get("mode");
    }

    public final boolean isServerMode() {
        return "server".equals(getClientMode());
    }

    public final boolean isClientOnlyMode() {
        return "client".equals(getClientMode());
    }

    public final String getBaseServiceUrl() {
        return get("baseServiceUrl");
    }

    public final String getGimbalUrl() {
        return get("gimbalUrl");
    }

    public final String getTrusteUrl() {
        return get("trusteUrl");
    }

    public final String getBaseAssetUrl() {
        return get("baseAssetUrl");
    }

    public final String getApiKey() {
        return get("apiKey");
    }

    public final boolean isCustomOptIn() {
        return flag("customOptIn");
    }

    public final String getUserCredentialEmailDomain() {
        return get("userCredentialEmailDomain");
    }

    public final String getContextServiceAction() {
        return get("contextServiceAction");
    }

    public final boolean isBackgroundGeofencingDisabled() {
        return flag("backgroundGeofencingDisabled");
    }

    public final boolean isCommunicationsDisabled() {
        return flag("communicationsDisabled");
    }

    public final boolean isDebugPanelEnabled() {
        return flag("debugPanelEnabled");
    }

    public final boolean isProductionEnv() {
        return flag("productionEnv");
    }
}
