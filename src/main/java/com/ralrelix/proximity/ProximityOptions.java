package com.ralrelix.proximity;

import java.util.HashMap;
import java.util.Map;

/** Named integer options for scanning and visits, e.g. "visit-option-arrival-rssi". */
public class ProximityOptions {
    private final Map<String, Integer> options = new HashMap<>();

    public void setOption(String key, int value) {
        options.put(key, value);
    }

    public Map<String, Integer> getOptions() {
        return options;
    }
}
