/*
 * Declares the place operations in two groups: asynchronous calls that fetch, create, update or
 * delete places and answer through a Callback rather than a return value, and direct calls that
 * switch or query location tracking, place detection, the battery level and monitoring filters.
 * Tracking and detection each come as a query plus a start and a stop pair.
 */
package com.dorrizo.usercontext.listeners;

import com.zalsavo.faar.service.location.geofence.LocationListener;
import com.zalsavo.faar.service.location.power.BatteryConsumption;
import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.ContextPlaceMonitoringFilter;
import com.dorrizo.usercontext.protocol.Place;
import com.dorrizo.usercontext.protocol.PlaceEvent;
import com.dorrizo.usercontext.protocol.PrivatePointOfInterest;

import java.util.List;

/** The place operations behind the public place connector. */
public interface PlaceService {
    void fetchLatestPlaceEvents(Callback<List<PlaceEvent>> callback);

    /**
     * The created place comes back through the callback, not as the return value.
     */
    void createPlace(Place place, Callback<Place> callback);

    void updatePlace(Place place, Callback<Place> callback);

    /**
     * Only the id is needed; the Void callback carries no value, just the outcome.
     */
    void deletePlace(Long placeId, Callback<Void> callback);

    void fetchPlaces(Callback<List<Place>> callback);

    void fetchPlaceHistory(Callback<List<Place>> callback);

    void fetchPointsOfInterest(Callback<List<PrivatePointOfInterest>> callback);

    void addLocationListener(LocationListener listener);

    void setLocationLevel(BatteryConsumption level);

    boolean isTracking();

    void startTracking();

    void stopTracking();

    boolean isPlaceDetectionEnabled();

    void enablePlaceDetection();

    void disablePlaceDetection();

    /**
     * Filters are added and removed one by one, by the same object.
     */
    void addMonitoringFilter(ContextPlaceMonitoringFilter filter);

    void removeMonitoringFilter(ContextPlaceMonitoringFilter filter);
}
