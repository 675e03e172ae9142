package com.drasano.gimbalproximity.core.visit;

/** Switches how long a transmitter may go unseen before its visit ends. */
public interface DepartureIntervalController {
    void useForegroundInterval();

    void useBackgroundInterval();

    boolean hasActiveVisits();
}
