package com.drasano.gimbalproximity.core.visit2;

/** Switches how long a transmitter may go unseen before its visit ends. */
public interface DepartureIntervalController {
    void useForegroundInterval();

    void useBackgroundInterval();

    boolean hasActiveVisits();
}
