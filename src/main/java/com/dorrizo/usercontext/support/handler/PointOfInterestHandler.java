/*
 * Checks that geofencing is on and then fetches the user's points of interest from the client.
 * Each point is mapped to a PrivatePointOfInterest whose centre copies the latitude and longitude
 * and rounds the radius. Success and failure both go to the caller's callback, and nothing is
 * fetched while geofencing is off.
 */
package com.dorrizo.usercontext.support.handler;

import com.fenrirel.poi.PointOfInterest;
import com.fenrirel.poi.PointOfInterestClient;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.location.geofence.GeofenceControl;
import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.protocol.ContextConnectorError;
import com.dorrizo.usercontext.protocol.GeoFenceCircle;
import com.dorrizo.usercontext.protocol.PrivatePointOfInterest;

import java.util.ArrayList;
import java.util.List;

/** Loads the user's private points of interest in the public form, while geofencing is allowed. */
public class PointOfInterestHandler {
  private final PointOfInterestClient client;
  private final GeofenceControl geofence;

  public PointOfInterestHandler(PointOfInterestClient client, GeofenceControl geofence) {
    this.client = client;
    this.geofence = geofence;
  }

  public void loadPointsOfInterest(final Callback<List<PrivatePointOfInterest>> callback) {
    if (!geofence.isGeofencingEnabled()) {
      callback.failure(ContextConnectorError.NO_LOCATION_PERMISSION.getErrorCode(),
          ContextConnectorError.NO_LOCATION_PERMISSION.getErrorMessage());
      // Returning here keeps the fetch from running after the failure has been reported.
      return;
    }
    client.fetchPointsOfInterest(new ServiceCallback<List<PointOfInterest>>() {
      @Override
      public void success(List<PointOfInterest> points) {
        List<PrivatePointOfInterest> result = new ArrayList<PrivatePointOfInterest>();
        for (PointOfInterest point : points) {
          GeoFenceCircle center = new GeoFenceCircle();
          center.setLatitude(point.getLatitude());
          center.setLongitude(point.getLongitude());
          // Rounds to the nearest whole number, with halves going up, so 12.5 gives 13 and 12.4
          // gives 12.
          center.setRadius((int) Math.round(point.getRadius()));
          PrivatePointOfInterest poi = new PrivatePointOfInterest();
          poi.setCenter(center);
          result.add(poi);
        }
        // An empty list from the client still reaches success, as an empty result.
        callback.success(result);
      }

      @Override
      public void failure(int errorCode, String errorMessage) {
        // The client's code and message pass through unchanged, without being mapped to
        // ContextConnectorError.
        callback.failure(errorCode, errorMessage);
      }
    });
  }
}
