/*
 * Exposes place operations (place events, create, update, delete, listing, history, points of
 * interest) and location controls on top of a base context connector. The constructor reads the
 * interval policy, geofence control and monitoring filters from the request and registers the two
 * given sinks with the service context's private-place and place-event dispatchers, so place
 * changes and events reach them from then on. Each remote operation builds a new handler from
 * service context components and hands it the caller's callback, through which results return.
 * Tracking, place detection, location level and filter methods act directly on objects captured at
 * construction.
 */
package com.dorrizo.usercontext.internal.place;

import com.ralrelix.logging.Logger;
import com.fenrirel.util.AppUtils;
import com.fenrirel.poi.PointOfInterestClient;
import com.zalsavo.faar.service.place.CallbackDispatcher;
import com.zalsavo.faar.service.place.sighting.visit.SightingMonitor;
import com.zalsavo.faar.service.location.geofence.GeofenceControl;
import com.zalsavo.faar.service.location.geofence.LocationListener;
import com.zalsavo.faar.service.location.power.BatteryConsumption;
import com.zalsavo.faar.service.location.policy.IntervalPolicy;
import com.zalsavo.faar.service.places.ListenerRegistry;
import com.zalsavo.faar.service.client.registry.ClientRegistry;
import com.zalsavo.faar.service.user.application.ApplicationInfo;
import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.ContextPlaceMonitoringFilter;
import com.dorrizo.usercontext.connector.BaseContextConnector;
import com.dorrizo.usercontext.connector.ContextConnector;
import com.dorrizo.usercontext.connector.ContextRequest;
import com.dorrizo.usercontext.listeners.PlaceChangeSink;
import com.dorrizo.usercontext.listeners.PlaceEventSink;
import com.dorrizo.usercontext.listeners.PlaceService;
import com.dorrizo.usercontext.protocol.Place;
import com.dorrizo.usercontext.protocol.PlaceEvent;
import com.dorrizo.usercontext.protocol.PrivatePointOfInterest;
import com.dorrizo.usercontext.handlers.OrganizationPlaceHandler;
import com.dorrizo.usercontext.handlers.PlaceHandler;
import com.dorrizo.usercontext.support.handler.PlaceEventHandler;
import com.dorrizo.usercontext.support.handler.PointOfInterestHandler;

import java.util.List;

/**
 * Implementation of the place service.
 */
public class PlaceManager extends BaseContextConnector implements
		PlaceService {
	
	private static final Logger log = AppUtils
			.newLogger(PlaceManager.class.getName());

	/**
	 * Interval policy from the request; it receives location listeners and the battery-consumption
	 * level.
	 */
	private IntervalPolicy locationTracker;
	
	/**
	 * Geofence control taken from the request at construction, not from the service context; the
	 * tracking and place-detection toggles below all act on this instance.
	 */
	private GeofenceControl locationSource;
	
	/**
	 * Filter collection from the request; addMonitoringFilter and removeMonitoringFilter change
	 * this instance, which decides through isMonitored which organization places pass.
	 */
	private PlaceMonitoringFilters filters;
	
	public PlaceManager(ContextRequest request, 
			ContextConnector connector, 
			PlaceChangeSink placeChangeDispatcher,
			PlaceEventSink placeEventDispatcher) {
		super(request, connector);

		this.locationTracker = request.getIntervalPolicy();
		this.locationSource = request.getGeofenceControl();
		this.filters = request.getPlaceMonitoringFilters();
		
		// Registration happens once, here, so each PlaceManager adds its sinks a further time to
		// the service context dispatchers.
		getServiceContext().getPrivatePlaceDispatcher().add(placeChangeDispatcher);

		getServiceContext().getPlaceEventDispatcher().add(placeEventDispatcher);
	}

	@Override
	public final void fetchLatestPlaceEvents(
			Callback<List<PlaceEvent>> callback) {
		log.debug("Call getLatestPlaceEvent");

		// Every remote operation below follows one order. It returns early if isGimbalEnabled fails,
		// then calls ensureInitialized, then reads service context components. Reading components
		// before initialization could yield unready dependencies.
		if (isGimbalEnabled(callback)) {
			ensureInitialized();
			SightingMonitor beaconClient = getServiceContext().getBeaconMonitor();
			ClientRegistry device = getServiceContext().getClientRegistry();
			ApplicationInfo application = getServiceContext().getApplicationInfo();
			CallbackDispatcher client = getServiceContext().getCallbackDispatcher();
			ListenerRegistry registry = getServiceContext().getServiceRegistry();
			GeofenceControl geofences = getServiceContext().getGeofenceControl();

			// A fresh handler per call keeps no state between requests; the result is delivered
			// only through the callback.
			new PlaceEventHandler(
					beaconClient, device, application, client,
					registry, geofences).loadLatestPlaceEvents(callback);
		}
	}

	@Override
	public final void createPlace(Place place, Callback<Place> callback) {
		
		if (isGimbalEnabled(callback)) {
			ensureInitialized();

			ApplicationInfo application = getServiceContext().getApplicationInfo();
			ListenerRegistry registry = getServiceContext().getServiceRegistry();			
			GeofenceControl geofence = getServiceContext().getGeofenceControl();
			
			// Create, update, delete and list all build PlaceHandler from the same three
			// components: application info, service registry and geofence control.
			new PlaceHandler(application, registry, geofence
					).createPlace(place, callback);
		}
	}

	@Override
	public final void updatePlace(Place place, Callback<Place> callback) {
		
		if (isGimbalEnabled(callback)) {
			ensureInitialized();

			ApplicationInfo application = getServiceContext().getApplicationInfo();
			ListenerRegistry registry = getServiceContext().getServiceRegistry();			
			GeofenceControl geofence = getServiceContext().getGeofenceControl();
			
			new PlaceHandler(application, registry, geofence
					).updatePlace(place, callback);
		}
		
	}

	@Override
	public final void deletePlace(Long placeId,	Callback<Void> callback) {

		if (isGimbalEnabled(callback)) {
			ensureInitialized();

			ApplicationInfo application = getServiceContext().getApplicationInfo();
			ListenerRegistry registry = getServiceContext().getServiceRegistry();			
			GeofenceControl geofence = getServiceContext().getGeofenceControl();
			
			// Only the place id is sent; the callback type is Void, so success carries no data.
			new PlaceHandler(application, registry, geofence
					).deletePlace(placeId, callback);
		}
		
	}

	@Override
	public final void fetchPlaces(Callback<List<Place>> callback) {
		if (isGimbalEnabled(callback)) {
			ensureInitialized();

			ApplicationInfo application = getServiceContext().getApplicationInfo();
			ListenerRegistry registry = getServiceContext().getServiceRegistry();			
			GeofenceControl geofence = getServiceContext().getGeofenceControl();
			
			new PlaceHandler(application, registry, geofence
					).getPlaces(callback);
		}
	}

	@Override
	public final void fetchPlaceHistory(Callback<List<Place>> callback) {
		
		if (isGimbalEnabled(callback)) {
			ensureInitialized();

			ApplicationInfo app = getServiceContext().getApplicationInfo();
			CallbackDispatcher client = getServiceContext().getCallbackDispatcher();
			GeofenceControl geofence = getServiceContext().getGeofenceControl();
			
			// History uses OrganizationPlaceHandler, which takes the callback dispatcher instead
			// of the service registry, yet returns the same List of Place.
			new OrganizationPlaceHandler(app, client, geofence
					).getPlaces(callback);
		}
		
	}

	@Override
	public final void fetchPointsOfInterest(Callback<List<PrivatePointOfInterest>> callback) {

		if (isGimbalEnabled(callback)) {
			ensureInitialized();

			PointOfInterestClient poi = getServiceContext().getPointOfInterestClient();
			GeofenceControl geofence = getServiceContext().getGeofenceControl();
			
			// Points of interest need only the point-of-interest client and geofence control.
			new PointOfInterestHandler(poi, geofence
					).loadPointsOfInterest(callback);
		}
		
	}

	/**
	 * This and the following local methods skip isGimbalEnabled and ensureInitialized, so they act
	 * even before the remote path has initialized.
	 */
	@Override
	public final void addLocationListener(LocationListener listener) {
		this.locationTracker.registerLocationListener(listener);
	}

	@Override
	public final void setLocationLevel(BatteryConsumption level) {
		// The level sets how often the location monitor takes a fix.
		this.locationTracker.setBatteryConsumption(level);
	}

	@Override
	public final boolean isTracking() {
		// Reports the location-enabled flag of the request's geofence control;
		// isPlaceDetectionEnabled reads isBackgroundLocationEnabled instead.
		return this.locationSource.isLocationEnabled();
	}

	@Override
	public final void startTracking() {
		this.locationSource.setLocationEnabled(true);
	}

	@Override
	public final void stopTracking() {
		this.locationSource.setLocationEnabled(false);
	}

	@Override
	public final boolean isPlaceDetectionEnabled() {
		return this.locationSource.isBackgroundLocationEnabled();
	}

	@Override
	public final void enablePlaceDetection() {
		// Place detection uses the background setting, so it can be turned on or off without
		// calling startTracking or stopTracking.
		this.locationSource.setBackgroundEnabled(true);
	}

	@Override
	public final void disablePlaceDetection() {
		this.locationSource.setBackgroundEnabled(false);
		
	}

	@Override
	public final void addMonitoringFilter(ContextPlaceMonitoringFilter filter) {
		// The filter takes effect the next time isMonitored runs on this collection.
		this.filters.addFilter(filter);
		
	}

	@Override
	public final void removeMonitoringFilter(ContextPlaceMonitoringFilter filter) {
		this.filters.removeFilter(filter);
		
	}

}
