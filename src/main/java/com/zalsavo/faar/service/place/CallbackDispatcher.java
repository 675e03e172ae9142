package com.zalsavo.faar.service.place;

import com.zalsavo.faar.protocol.OrganizationPlace;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.location.geofence.GeofenceControl;

import java.util.List;

/**
 * Place detection: dispatch fetches the places to watch now and reports the outcome to the callback;
 * getOrganizationPlaces answers the organizations' places.
 */
public interface CallbackDispatcher {
	void dispatch(ServiceCallback<?> callback);

	void addListener(GeofenceControl listener);

	void getOrganizationPlaces(ServiceCallback<List<OrganizationPlace>> callback);
}
