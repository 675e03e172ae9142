package com.ralrelix.service;

import com.drasano.gimbalproximity.core.ble.ScanEngine;

/** Gives access to the scan engine. */
public interface ProximityEngineProvider {
    ScanEngine getEngine();
}
