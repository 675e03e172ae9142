package com.qualcomm.location.cluster;

/** One visit to a place: from the first to the last fix of an unbroken stay. */
public final class ToggleSwitch {
    private final TimeStamp start;
    private TimeStamp end;

    ToggleSwitch(TimeStamp start) {
        this.start = start;
        this.end = start;
    }

    public TimeStamp start() {
        return start;
    }

    public TimeStamp end() {
        return end;
    }

    void extend(TimeStamp time) {
        end = time;
    }
}
