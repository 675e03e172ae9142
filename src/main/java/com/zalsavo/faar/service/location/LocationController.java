package com.zalsavo.faar.service.location;

/**
 * Told by the location event dispatcher when location updates stop and when airplane mode changes.
 */
public interface LocationController {
	void onLocationStopped();

	void onAirplaneModeChanged();
}
