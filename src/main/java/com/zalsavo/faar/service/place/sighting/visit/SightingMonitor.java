package com.zalsavo.faar.service.place.sighting.visit;

import com.zalsavo.faar.protocol.OrganizationPlaceEvent;
import com.zalsavo.faar.service.ServiceLifecycle;
import com.zalsavo.faar.service.location.geofence.LocationListener;

/**
 * Turns location sightings into visits of organization places: each visit goes to the visit tracker
 * and, as a place event, to the place event listener.
 */
public interface SightingMonitor extends LocationListener {
	void setVisitTracker(VisitTracker tracker);

	void setPlaceEventListener(ServiceLifecycle<OrganizationPlaceEvent> listener);
}
