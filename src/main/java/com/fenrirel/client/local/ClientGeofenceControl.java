/*
 * Keeps a location tracker running only while two inputs both hold. One is the in-memory
 * geofencing flag, which is off until start() or setBackgroundState turns it on. The other is the
 * location setting kept in the preferences. Each setter that changes either input calls update(),
 * which starts or stops the tracker to match. The background-location setting is stored but never
 * calls update().
 */
package com.fenrirel.client.local;

import com.zalsavo.faar.service.location.LocationTracker;
import com.zalsavo.faar.service.location.geofence.GeofenceControl;
import com.zalsavo.faar.service.util.FaarPreferences;

/**
 * Geofence control of client-only mode: location tracking runs while geofencing is on (from start)
 * and location is enabled; the settings are read the way GeofenceController reads them.
 */
public class ClientGeofenceControl implements GeofenceControl {
    private final FaarPreferences settings;
    private final LocationTracker tracker;
    /**
     * Not persisted, so a new instance has geofencing off until start() runs.
     */
    private boolean geofencingEnabled;

    public ClientGeofenceControl(FaarPreferences settings, LocationTracker tracker) {
        this.settings = settings;
        this.tracker = tracker;
    }

    public final void start() {
        geofencingEnabled = true;
        update();
    }

    /**
     * Checks isStarted() before each call, so a repeated update neither starts a running tracker
     * nor stops a stopped one. Example: with the flag on and location off, a running tracker is
     * stopped.
     */
    private void update() {
        if (geofencingEnabled && isLocationEnabled()) {
            if (!tracker.isStarted()) {
                tracker.start();
            }
        } else if (tracker.isStarted()) {
            tracker.stop();
        }
    }

    @Override
    public final void setBackgroundState(boolean geofencingEnabled, boolean backgroundEnabled) {
        // The backgroundEnabled argument is ignored; only the geofencing flag is taken.
        this.geofencingEnabled = geofencingEnabled;
        update();
    }

    @Override
    public final boolean isGeofencingEnabled() {
        return geofencingEnabled;
    }

    @Override
    public final boolean isLocationEnabled() {
        return settings.isLocationEnabled();
    }

    @Override
    public final void setLocationEnabled(boolean enabled) {
        if (enabled) {
            settings.enableLocation();
        } else {
            settings.disableLocation();
        }
        // Runs after the preference is written, so disabling location stops a running tracker at
        // once.
        update();
    }

    @Override
    public final boolean isBackgroundLocationEnabled() {
        return settings.isBackgroundLocationEnabled();
    }

    @Override
    public final void setBackgroundEnabled(boolean enabled) {
        if (enabled) {
            settings.enableBackgroundLocation();
        } else {
            // Only stored; the tracker is not re-evaluated here.
            settings.disableBackgroundLocation();
        }
    }
}
