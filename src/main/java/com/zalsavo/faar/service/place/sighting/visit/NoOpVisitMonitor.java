package com.zalsavo.faar.service.place.sighting.visit;

import com.zalsavo.faar.protocol.OrganizationPlaceEvent;
import com.zalsavo.faar.service.ServiceLifecycle;
import com.zalsavo.faar.service.location.LocationEvent;

/**
 * The sighting monitor of client-only mode, which has no visits: nothing is kept or told.
 */
public class NoOpVisitMonitor implements SightingMonitor {
	@Override
	public final void onLocationChanged(LocationEvent event) {
	}

	@Override
	public final void setVisitTracker(VisitTracker tracker) {
	}

	@Override
	public final void setPlaceEventListener(ServiceLifecycle<OrganizationPlaceEvent> listener) {
	}
}
