package com.zalsavo.faar.service.client;

import com.zalsavo.faar.service.location.geofence.GeofenceControl;

/**
 * Decides when this device's context client may use geofencing, and tells the geofence controls.
 */
public interface ClientRegistryStrategy {
    void addListener(GeofenceControl listener);
}
