package com.drasano.gimbalproximity.core.config;

/** Values the app's proximity.properties asset sets; they win over the server's. */
public class OverrideConfiguration implements ConfigurationSource {
    @Override
    public void refresh() {
    }

    @Override
    public <T> T getValue(String key, Class<T> clazz) {
        return DefaultConfiguration.convert(ServerConfig.getInstance().getProperty(key), clazz);
    }
}
