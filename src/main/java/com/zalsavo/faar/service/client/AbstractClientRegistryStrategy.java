/*
 * Holds the geofencing on/off state that subclasses switch, and pushes it to each registered
 * GeofenceControl together with that control's own background-location setting.
 */
package com.zalsavo.faar.service.client;

import com.zalsavo.faar.service.ChannelRegistry;
import com.zalsavo.faar.service.location.geofence.GeofenceControl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the geofence controls and switches their geofencing on or off, with the background
 * location the user chose.
 */
public abstract class AbstractClientRegistryStrategy implements ClientRegistryStrategy {
    private final List<GeofenceControl> listeners = new CopyOnWriteArrayList<GeofenceControl>();
    private boolean geofencingEnabled;

    /**
     * Both arguments are accepted for subclasses but are not stored here.
     */
    protected AbstractClientRegistryStrategy(GcmTokenStore tokenStore, ChannelRegistry channels) {
    }

    @Override
    public void addListener(GeofenceControl listener) {
        listeners.add(listener);
        // A control added while geofencing is off gets no call here; it is told only when the
        // state is next switched.
        if (geofencingEnabled) {
            listener.setBackgroundState(true, listener.isBackgroundLocationEnabled());
        }
    }

    protected final void setGeofencingEnabled(boolean enabled) {
        geofencingEnabled = enabled;
        for (GeofenceControl listener : listeners) {
            listener.setBackgroundState(enabled, listener.isBackgroundLocationEnabled());
        }
    }
}
