package com.drasano.gimbalproximity.core.sighting;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** Transmitters whose sightings are always broadcast, whether or not they make a visit. */
public class TransmitterWhitelist {
    private final Set<String> identifiers = new CopyOnWriteArraySet<>();

    public boolean contains(String identifier) {
        return identifier != null && identifiers.contains(identifier);
    }
}
