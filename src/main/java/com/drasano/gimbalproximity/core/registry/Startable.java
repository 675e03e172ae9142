package com.drasano.gimbalproximity.core.registry;

import com.ralrelix.proximity.ProximityOptions;

/** A part of the engine that starts with the app's options. */
public interface Startable {
    void start(ProximityOptions options);
}
