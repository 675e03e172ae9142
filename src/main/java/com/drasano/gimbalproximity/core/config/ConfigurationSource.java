package com.drasano.gimbalproximity.core.config;

/** A source of configuration values; null means the source has no value for the key. */
public interface ConfigurationSource {
    void refresh();

    <T> T getValue(String key, Class<T> clazz);
}
