/*
 * Daily job that calls the location controller only while geofencing and location are both
 * enabled. Its stop() ends tracking outside the schedule.
 */
package com.zalsavo.faar.core.location;

import com.drasano.gimbalproximity.core.storage.prefs.ProximityStore;
import com.ralrelix.android.scheduling.BaseBackoffTask;
import com.ralrelix.android.util.Clock;
import com.zalsavo.faar.service.location.LocationController;
import com.zalsavo.faar.service.location.geofence.GeofenceControl;
import com.zalsavo.faar.service.util.FaarPreferences;

/**
 * Once a day, while geofencing and location are on, has the location controller check again
 * whether it may run; stop ends location tracking.
 */
public class LocationJob extends BaseBackoffTask {
    private final LocationController locationController;
    private final GeofenceControl geofenceControl;

    public LocationJob(ProximityStore store, Clock clock, LocationController locationController, GeofenceControl geofenceControl,
                       FaarPreferences locationSettings) {
        super(store, clock);
        this.locationController = locationController;
        this.geofenceControl = geofenceControl;
    }

    @Override
    public final void execute() {
        // Both checks must be true. If either setting is off, the run does nothing and still
        // returns normally.
        if (geofenceControl.isGeofencingEnabled() && geofenceControl.isLocationEnabled()) {
            locationController.onAirplaneModeChanged();
        }
    }

    /**
     * Unlike execute, this skips both enabled checks and goes straight to the controller.
     */
    public final void stop() {
        locationController.onLocationStopped();
    }

    @Override
    public final String jobName() {
        return "LocationJob";
    }
}
