/*
 * A process-wide flag that initialize raises once its setup is done. It is volatile, so a read on
 * any thread sees the latest write.
 */
package com.drasano.gimbalproximity.core.context;

/** Whether Proximity.initialize has completed in this process. */
public final class ProximityInitState {
    private static volatile boolean initialized;

    private ProximityInitState() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setInitialized(boolean value) {
        initialized = value;
    }
}
