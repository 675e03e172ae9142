package com.drasano.gimbalproximity.core.location;

import android.location.Location;

/** A position with its accuracy, the time of the fix and the time it was taken over. */
public final class LocationFix {
    private double latitude;
    private double longitude;
    private float accuracy;
    private long time;
    private long fixTime;

    public LocationFix(Location location) {
        update(location);
    }

    public synchronized void update(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        accuracy = location.getAccuracy();
        time = location.getTime();
        fixTime = System.currentTimeMillis();
    }

    public synchronized double getLatitude() {
        return latitude;
    }

    public synchronized double getLongitude() {
        return longitude;
    }

    public synchronized float getAccuracy() {
        return accuracy;
    }

    /** When the device took the fix. */
    public synchronized long getTime() {
        return time;
    }

    /** When this fix was taken over from the location client. */
    public synchronized long getFixTime() {
        return fixTime;
    }
}
