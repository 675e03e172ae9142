package com.drasano.gimbalproximity.core.sighting;

import com.drasano.gimbalproximity.core.ble.Advertisement;

/** Turns a transmitter's advertisement and signal strength into a Sighting. */
public interface SightingFactory {
    Sighting parse(Advertisement advertisement, int rssi);
}
