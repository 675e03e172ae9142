/*
 * Declares the application-side operations on places. Place results come back asynchronously
 * through Callback, while the monitoring switches and permission checks are plain synchronous
 * calls. Place listeners, place event listeners, permission change listeners and monitoring
 * filters each come as add and remove pairs. A filter's shouldMonitor can veto monitoring of a
 * single place.
 */
package com.dorrizo.usercontext;

import com.dorrizo.usercontext.protocol.Place;
import com.dorrizo.usercontext.protocol.PlaceEvent;
import com.dorrizo.usercontext.protocol.PrivatePointOfInterest;

import java.util.List;

/** The application's entry to places: private places, organization places, events and monitoring. */
public interface ContextPlaceConnector {
  void createPlace(Place place, Callback<Place> callback);

  void updatePlace(Place place, Callback<Place> callback);

  /**
   * Takes only the place's id; because the callback's type is Void, success can only carry null.
   */
  void deletePlace(Long id, Callback<Void> callback);

  void allPlaces(Callback<List<Place>> callback);

  void allOrganizationPlaces(Callback<List<Place>> callback);

  void allPrivatePointsOfInterest(Callback<List<PrivatePointOfInterest>> callback);

  void addPlaceListener(PlaceListener placeListener);

  void removePlaceListener(PlaceListener placeListener);

  void addPlaceEventListener(PlaceEventListener placeEventListener);

  void removePlaceEventListener(PlaceEventListener placeEventListener);

  void addConnectorPermissionChangeListener(ConnectorPermissionChangeListener listener);

  void removeConnectorPermissionChangeListener(ConnectorPermissionChangeListener listener);

  void setPerformanceLevel(PlacePerformanceLevel performanceLevel);

  /**
   * Each of the two monitoring modes has a query, a switch on and a switch off.
   */
  boolean isMonitoringPlacesWhenAllowed();

  void monitorPlacesWhenAllowed();

  void dontMonitorPlacesWhenAllowed();

  boolean isMonitoringPlacesInBackground();

  void monitorPlacesInBackground();

  void dontMonitorPlacesInBackground();

  void requestLatestPlaceEvents(Callback<List<PlaceEvent>> callback);

  boolean isPermissionEnabled();

  boolean isBackgroundPermissionEnabled();

  void addPlaceMonitorFilter(ContextPlaceMonitoringFilter filter);

  void removePlaceMonitorFilter(ContextPlaceMonitoringFilter filter);
}
