/*
 * Forwards each sighting unchanged and on the caller's thread to the SightingFacadeImpl given at
 * construction, adding no filtering of its own.
 */
package com.drasano.gimbalproximity.core.ble;

import com.drasano.gimbalproximity.core.sighting.Sighting;
import com.drasano.gimbalproximity.core.sighting.SightingFacadeImpl;

/** Hands the scanners' sightings to the sighting facade. */
public class SightingListener {
    private final SightingFacadeImpl facade;

    public SightingListener(SightingFacadeImpl facade) {
        this.facade = facade;
    }

    public void onSighting(Sighting sighting) {
        facade.onSighting(sighting);
    }
}
