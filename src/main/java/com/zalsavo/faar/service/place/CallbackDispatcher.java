package com.zalsavo.faar.service.place;

import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.location.geofence.GeofenceControl;

/**
 * Place detection: dispatch fetches the places to watch now and reports the outcome to the callback.
 */
public interface CallbackDispatcher {
	void dispatch(ServiceCallback<?> callback);

	void addListener(GeofenceControl listener);
}
