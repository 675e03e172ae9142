package com.drasano.gimbalproximity.core.registry;

import com.ralrelix.proximity.ProximityOptions;

/** A part of the engine that starts with the app's options and stops. */
public interface Startable {
    void start(ProximityOptions options);

    /** Undoes start; a part with nothing to undo keeps this empty one. */
    default void stop() {
    }
}
