package com.drasano.gimbalproximity.core.config;

/**
 * The SDK's server settings, from the asset "proximity.properties": the server URL and any
 * configuration values that override the server's (keys as in ProximityConfigurationManager).
 */
public final class ServerConfig {
    private static ServerConfig instance;
    private final AssetProperties properties = new AssetProperties("proximity.properties");

    private ServerConfig() {
    }

    public static synchronized ServerConfig getInstance() {
        if (instance == null) {
            instance = new ServerConfig();
        }
        return instance;
    }

    /** The base URL, ending in '/'. */
    public String getServerUrl() {
        String url = properties.getProperty("proximity.server.url");
        return url == null || url.endsWith("/") ? url : url + "/";
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }
}
