/*
 * Immutable record of one stay, handed to VisitListener callbacks. It keeps the given Date objects
 * as they are.
 */
package com.ralrelix.proximity.impl;

import java.util.Date;

/** A stay near one transmitter: when it began, when it was last seen and the dwell in seconds. */
public class Visit {
    private final Date startTime;
    private final Date lastUpdateTime;
    /**
     * Set by the caller and not computed from the two dates, so the three values agree only if the
     * caller makes them agree.
     */
    private final long dwellTime;
    private final TransmitterInternal transmitter;

    public Visit(Date startTime, Date lastUpdateTime, long dwellTime, TransmitterInternal transmitter) {
        this.startTime = startTime;
        this.lastUpdateTime = lastUpdateTime;
        this.dwellTime = dwellTime;
        this.transmitter = transmitter;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getLastUpdateTime() {
        return lastUpdateTime;
    }

    public long getDwellTime() {
        return dwellTime;
    }

    public TransmitterInternal getVisitTransmitter() {
        return transmitter;
    }

    @Override
    public String toString() {
        // Example output: Visit[Transmitter[id, name], start <date>, dwell 30s].
        return "Visit[" + transmitter + ", start " + startTime + ", dwell " + dwellTime + "s]";
    }
}
