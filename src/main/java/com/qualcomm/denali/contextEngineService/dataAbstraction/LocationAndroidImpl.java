/*
 * Adapts a platform location fix to the engine's Location interface; each getter reads the wrapped
 * object, which is kept by reference rather than copied.
 */
package com.qualcomm.denali.contextEngineService.dataAbstraction;

/** A platform location fix seen through the Location interface. */
public class LocationAndroidImpl implements Location {
    private final android.location.Location location;

    public LocationAndroidImpl(android.location.Location location) {
        this.location = location;
    }

    @Override
    public long getTime() {
        return location.getTime();
    }

    @Override
    public double getLatitude() {
        return location.getLatitude();
    }

    @Override
    public double getLongitude() {
        return location.getLongitude();
    }
}
