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
    private final LocationController locationService;
    private final GeofenceControl locationStore;

    public LocationJob(ProximityStore store, Clock clock, LocationController locationService, GeofenceControl locationStore,
                       FaarPreferences locationSettings) {
        super(store, clock);
        this.locationService = locationService;
        this.locationStore = locationStore;
    }

    @Override
    public final void execute() {
        if (locationStore.isGeofencingEnabled() && locationStore.isLocationEnabled()) {
            locationService.onAirplaneModeChanged();
        }
    }

    public final void stop() {
        locationService.onLocationStopped();
    }

    @Override
    public final String jobName() {
        return "LocationJob";
    }
}
