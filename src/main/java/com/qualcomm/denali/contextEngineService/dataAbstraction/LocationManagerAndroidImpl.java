/*
 * Implements the app's LocationManager on top of Android's system location manager. Each app
 * listener is wrapped in an adapter that turns Android location fixes into LocationAndroidImpl
 * objects. A map from listener to adapter lets the same adapter be found again when updates are
 * removed. Requesting updates registers the adapter with every provider the system lists; removing
 * them unregisters it and drops the mapping.
 */
package com.qualcomm.denali.contextEngineService.dataAbstraction;

import android.content.Context;
import android.os.Bundle;

import com.ralrelix.logging.TraceLogger;
import com.fenrirel.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerAndroidImpl implements LocationManager {
    private android.location.LocationManager systemLocationManager;
    public static final TraceLogger privateLogger = AppUtils.newTraceLogger(LocationManagerAndroidImpl.class.getName());


    /**
     * Forwards only location changes; provider and status events are ignored.
     */
    final class LocationListenerAdapter implements android.location.LocationListener {
        private LocationListener delegate;

        public LocationListenerAdapter(LocationListener delegate) {
            this.delegate = delegate;
        }

        public final void onLocationChanged(android.location.Location location) {
            delegate.onLocationChanged(new LocationAndroidImpl(location));
        }

        public final void onProviderDisabled(String provider) {
        }

        public final void onProviderEnabled(String provider) {
        }

        public final void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    /**
     * Keyed by the app listener, so lookups rely on its equals and hashCode. Holds at most one
     * adapter per listener.
     */
    private Map<LocationListener, LocationListenerAdapter> listeners = new HashMap<LocationListener, LocationListenerAdapter>();

    public LocationManagerAndroidImpl(Context context) {
        systemLocationManager = (android.location.LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void removeUpdates(final LocationListener listener) {
        // A listener that is not in the map is left alone, so this call does nothing for it.
        LocationListenerAdapter adapter = listeners.get(listener);
        if (adapter != null) {
            systemLocationManager.removeUpdates(adapter);
            listeners.remove(listener);
        }
    }

    @Override
    public void requestUpdates(final LocationListener listener, long minTime) {
        // A listener requested again gives up its earlier registration first.
        removeUpdates(listener);
        LocationListenerAdapter adapter = new LocationListenerAdapter(listener);
        listeners.put(listener, adapter);

        // minTime is the minimum interval in milliseconds and the 0 is the minimum distance in
        // metres, so fixes are delivered however little the device moves. The adapter stays in the
        // map even if every provider refuses, so removeUpdates can still clear it.
        for (String provider : systemLocationManager.getAllProviders()) {
            try {
                systemLocationManager.requestLocationUpdates(provider, minTime,
                        0, adapter);
            } catch (Exception e) {
                // a provider that rejects the request is skipped
            }
        }
    }
}
