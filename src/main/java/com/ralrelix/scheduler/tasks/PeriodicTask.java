package com.ralrelix.scheduler.tasks;

/** Work that a periodic job carries out: ending visits whose transmitter is no longer seen. */
public interface PeriodicTask {
    void checkDepartures();
}
