/*
 * SightingBuffer stores each sighting through write and rebuilds it through read, using AppUtils
 * JSON, so what survives a restart is what that JSON keeps.
 */
package com.drasano.gimbalproximity.core.sighting;

import com.fenrirel.util.AppUtils;
import com.drasano.gimbalproximity.core.storage.SightingBuffer;

/** Stores buffered sightings as JSON. */
public class SightingBufferAdapter implements SightingBuffer.Adapter<Sighting> {
    @Override
    public String write(Sighting sighting) {
        return AppUtils.toJson(sighting);
    }

    @Override
    public Sighting read(String stored) {
        return AppUtils.fromJson(stored, Sighting.class);
    }
}
