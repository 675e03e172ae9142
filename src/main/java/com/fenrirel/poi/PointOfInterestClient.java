/*
 * Queries the points-of-interest plugin once per call and turns each returned record into a
 * PointOfInterest. When the bridge has no plugin, or the query status is above 1, the callback
 * gets failure with code UNAVAILABLE. Otherwise it gets success with the list, in the order the
 * query returned. Each radius is half the distance between the record's top-left and bottom-right
 * corners, measured by Location.distanceBetween.
 */
package com.fenrirel.poi;

import android.location.Location;

import com.fenrirel.denali.DenaliBridge;
import com.qualcomm.denali.cxsinterface.DenaliContextEngineServiceConstants;
import com.qualcomm.denali.cxsinterface.PointsOfInterestQueryInterface;
import com.qualcomm.denali.cxsinterface.PointsOfInterestQueryResult;
import com.zalsavo.faar.service.ServiceCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's private points of interest: the places the context engine found the device stays at,
 * most visited first, each as its centre and half the diagonal of its bounds.
 */
public class PointOfInterestClient {
	/**
	 * Passed unchanged to GetTopPointsOfInterest; UNAVAILABLE is the failure code for both error
	 * paths.
	 */
	private static final int ANY_CONTACT = 0;
	private static final int ANY_CHARGING = 3;
	private static final int ALL = -1;
	private static final int UNAVAILABLE = 500;

	private final DenaliBridge locator;

	public PointOfInterestClient(DenaliBridge locator) {
		this.locator = locator;
	}

	public void fetchPointsOfInterest(ServiceCallback<List<PointOfInterest>> callback) {
		PointsOfInterestQueryInterface query = locator.getPointsOfInterest();
		if (query == null) {
			callback.failure(UNAVAILABLE, "The context engine is not running");
			return;
		}
		PointsOfInterestQueryResult result = query.GetTopPointsOfInterest(
				DenaliContextEngineServiceConstants.AnyTimeWindow, ANY_CONTACT, ANY_CHARGING, ALL);
		// Statuses 0 and 1 count as usable. Any higher status fails the whole call, with no
		// partial list.
		if (result.nStatus > 1) {
			callback.failure(UNAVAILABLE, "Points of interest query failed with status " + result.nStatus);
			return;
		}
		List<PointOfInterest> points = new ArrayList<>();
		for (PointsOfInterestQueryResult.PointsOfInterestQueryResultRecord record : result.results) {
			// distanceBetween writes the distance in metres into the first element, so one slot is
			// enough.
			float[] diagonal = new float[1];
			Location.distanceBetween(record.topLeft.dLatitude, record.topLeft.dLongitude,
					record.bottomRight.dLatitude, record.bottomRight.dLongitude, diagonal);
			// Example: corners 200 m apart give a radius of 100 m around the centroid.
			points.add(new PointOfInterest(record.Centroid.dLatitude, record.Centroid.dLongitude, diagonal[0] / 2));
		}
		// An empty result still reports success, with an empty list.
		callback.success(points);
	}
}
