package com.drasano.gimbalproximity.core.ble;

/** A scan engine that can be started and stopped. */
public interface ProximityConfig {
    void start();

    void stop();
}
