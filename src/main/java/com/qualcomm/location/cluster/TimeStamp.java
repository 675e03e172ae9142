package com.qualcomm.location.cluster;

/** Epoch seconds with the local time-zone offset (seconds) in force then. */
public final class TimeStamp {
    private final int seconds;
    private final int offset;

    public TimeStamp(int seconds, int offset) {
        this.seconds = seconds;
        this.offset = offset;
    }

    public int seconds() {
        return seconds;
    }

    public int offset() {
        return offset;
    }
}
