package com.drasano.gimbalproximity.core.config;

import java.util.HashMap;
import java.util.Map;

/** Built-in values, used when neither the override nor the server's configuration has one. */
public class DefaultConfiguration implements ConfigurationSource {
    private static final Map<String, String> DEFAULTS = new HashMap<>();

    static {
        DEFAULTS.put("proximity-sightings-upload-interval", "300");
    }

    @Override
    public void refresh() {
    }

    @Override
    public <T> T getValue(String key, Class<T> clazz) {
        return convert(DEFAULTS.get(key), clazz);
    }

    /** Text as the requested type: String, Integer, Long or Boolean; null stays null. */
    static <T> T convert(String value, Class<T> clazz) {
        if (value == null) {
            return null;
        }
        String v = value.trim();
        Object result = clazz == Integer.class ? Integer.valueOf(v) : clazz == Long.class ? Long.valueOf(v)
                : clazz == Boolean.class ? Boolean.valueOf(v) : v;
        return clazz.cast(result);
    }
}
