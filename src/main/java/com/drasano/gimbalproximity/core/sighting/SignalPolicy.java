package com.drasano.gimbalproximity.core.sighting;

import com.ralrelix.proximity.ProximityOptions;

/** Smooths the signal strength of each transmitter. */
public interface SignalPolicy {
    void setOptions(ProximityOptions options);

    int filterRssi(int rssi, String transmitterId);
}
