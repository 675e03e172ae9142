package com.drasano.gimbalproximity.core.datamask;

import com.drasano.gimbalproximity.core.sighting.Sighting;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The latest sighting of each payload that is being resolved by the server. An entry expires 30
 * seconds after it was first added, so a payload whose request failed is asked for again.
 */
public class PendingSightings {
    static final long TTL_MILLIS = 30000L;

    private final Map<String, Sighting> sightings = new ConcurrentHashMap<>();
    private final Map<String, Long> added = new ConcurrentHashMap<>();

    /** True when there is no entry for the payload or it is older than the TTL. */
    public boolean isExpired(String payload) {
        Long time = payload == null ? null : added.get(payload);
        return time == null || System.currentTimeMillis() - time > TTL_MILLIS;
    }

    public void add(Sighting sighting) {
        String payload = sighting.getPayload();
        if (isExpired(payload)) {
            added.put(payload, System.currentTimeMillis());
        }
        sightings.put(payload, sighting);
    }

    public Sighting get(String payload) {
        return payload == null ? null : sightings.get(payload);
    }

    public void remove(String payload) {
        sightings.remove(payload);
        added.remove(payload);
    }
}
