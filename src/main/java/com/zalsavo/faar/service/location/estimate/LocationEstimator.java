package com.zalsavo.faar.service.location.estimate;

import com.zalsavo.faar.service.location.LocationEvent;

/**
 * Keeps the best estimate of the device's location: a newer fix replaces the held one unless it is
 * much less accurate while the held one is still recent.
 */
public class LocationEstimator {
	private static final long RECENT_MILLIS = 2 * 60 * 1000;

	private LocationEvent estimate;

	public final synchronized void update(LocationEvent event) {
		LocationEvent held = estimate;
		if (held == null || event.getTime() - held.getTime() > RECENT_MILLIS
				|| (event.getTime() >= held.getTime() && event.getAccuracy() <= 2 * held.getAccuracy())) {
			estimate = event;
		}
	}

	public final synchronized LocationEvent getEstimate() {
		return estimate;
	}
}
