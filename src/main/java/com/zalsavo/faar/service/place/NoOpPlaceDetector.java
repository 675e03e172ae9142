package com.zalsavo.faar.service.place;

import com.zalsavo.faar.protocol.OrganizationPlace;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.location.geofence.GeofenceControl;

import java.util.List;

/**
 * Place detection of client-only mode, which has no backend: there are no places to fetch, and the
 * organizations' places are refused like every other server call of that mode (20000).
 */
public class NoOpPlaceDetector implements CallbackDispatcher {
	@Override
	public final void dispatch(ServiceCallback<?> callback) {
		callback.success(null);
	}

	@Override
	public final void addListener(GeofenceControl listener) {
	}

	@Override
	public final void getOrganizationPlaces(ServiceCallback<List<OrganizationPlace>> callback) {
		callback.failure(20000, "Client only mode not implemented");
	}
}
