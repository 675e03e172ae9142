package com.qualcomm.denali.cxsinterface;

/**
 * A weekly window: from segment nTimeOfDay of day nDayOfWeek (0 = Sunday), nWindowLength segments
 * long, a day having nResolution segments.
 */
public class DenaliTimeWindow {
    public int nDayOfWeek;
    public int nTimeOfDay;
    public int nWindowLength;
    public int nResolution;

    /**
     * For example, (0, 0, 7, 1) starts at segment 0 of Sunday and spans seven one-day segments;
     * with resolution 24, (1, 9, 3, 24) covers Monday 09:00 to 12:00.
     */
    public DenaliTimeWindow(int dayOfWeek, int timeOfDay, int windowLength, int resolution) {
        nDayOfWeek = dayOfWeek;
        nTimeOfDay = timeOfDay;
        nWindowLength = windowLength;
        nResolution = resolution;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DenaliTimeWindow)) return false;
        DenaliTimeWindow w = (DenaliTimeWindow) o;
        return nDayOfWeek == w.nDayOfWeek && nTimeOfDay == w.nTimeOfDay
                && nWindowLength == w.nWindowLength && nResolution == w.nResolution;
    }

    @Override
    public int hashCode() {
        // Combines the fields in the order equals compares them, with base 31, so equal windows
        // hash alike; overflow just wraps.
        return ((nDayOfWeek * 31 + nTimeOfDay) * 31 + nWindowLength) * 31 + nResolution;
    }
}
