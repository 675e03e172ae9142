package com.zalsavo.faar.service.location.geofence;

import com.zalsavo.faar.service.location.LocationEvent;

/**
 * Receives every location update the location monitor dispatches.
 */
public interface LocationListener {
	void onLocationChanged(LocationEvent event);
}
