package com.ralrelix.service;

import com.drasano.gimbalproximity.core.ble.ProximityConfig;

/** Gives access to the scan engine. */
public interface ProximityEngineProvider {
    ProximityConfig getEngine();
}
