package com.fenrirel.poi;

import com.zalsavo.faar.service.ServiceCallback;

import java.util.List;

/**
 * Source of the user's private points of interest (the device locator).
 */
public interface PointOfInterestClient {
	void fetchPointsOfInterest(ServiceCallback<List<PointOfInterest>> callback);
}
