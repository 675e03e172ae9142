package com.drasano.gimbalproximity.core.sighting;

import com.ralrelix.proximity.impl.TransmitterInternal;

/** Receives each sighting once its transmitter is known. */
public interface SightingSink {
    void onTransmitterSighting(Sighting sighting, TransmitterInternal transmitter);
}
