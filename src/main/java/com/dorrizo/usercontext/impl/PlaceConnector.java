/*
 * Implements the place connector by delegating to a PlaceService built by PlaceServiceFactory. The
 * service is given the same two dispatchers on which this class registers listeners, so events the
 * service emits reach listeners added here. Permission queries and permission-change listeners go
 * to the GeofencePermission from AppUtils. Requests that return data wrap the caller's callback in
 * a CallbackWrapper. setPerformanceLevel converts the public performance level into the service's
 * battery-consumption setting.
 */
package com.dorrizo.usercontext.impl;

import android.content.Context;

import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.service.location.power.BatteryConsumption;
import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.ConnectorPermissionChangeListener;
import com.dorrizo.usercontext.ContextPlaceConnector;
import com.dorrizo.usercontext.ContextPlaceMonitoringFilter;
import com.dorrizo.usercontext.PlaceEventListener;
import com.dorrizo.usercontext.PlaceListener;
import com.dorrizo.usercontext.PlacePerformanceLevel;
import com.dorrizo.usercontext.internal.place.PlaceChangeDispatcher;
import com.dorrizo.usercontext.internal.place.PlaceEventDispatcher;
import com.dorrizo.usercontext.listeners.PlaceService;
import com.dorrizo.usercontext.impl.place.service.PlaceServiceFactory;
import com.dorrizo.usercontext.connector.callback.CallbackWrapper;
import com.dorrizo.usercontext.protocol.Place;
import com.dorrizo.usercontext.protocol.PlaceEvent;
import com.dorrizo.usercontext.protocol.PrivatePointOfInterest;

import java.util.List;

public final class PlaceConnector implements ContextPlaceConnector
{
    private final PlaceService placeManager;
    private final PlaceEventDispatcher placeEventListeners;
    private final PlaceChangeDispatcher placeListeners;
	private GeofencePermission permissionState;

    public PlaceConnector(Context context) {
    	// The dispatchers are built before the service because the factory takes both, which links
    	// service output to the listener lists.
    	final PlaceChangeDispatcher placeListeners = AppUtils.createPlaceChangeDispatcher(context);
    	final PlaceEventDispatcher placeEventListeners = AppUtils.createPlaceEventDispatcher(context);
    	final PlaceService placeManager = PlaceServiceFactory.create(context, placeListeners, placeEventListeners);
    	final GeofencePermission locationPermission = AppUtils.getGeofencePermission(context);
				
		this.placeListeners = placeListeners;
    	this.placeEventListeners = placeEventListeners;
    	this.placeManager = placeManager;
        this.permissionState = locationPermission;
    }


	@Override
    public void createPlace(final Place place, final Callback<Place> callback) {
        placeManager.createPlace(place, new CallbackWrapper<Place>(callback));
    }

    @Override
    public void updatePlace(final Place place, final Callback<Place> callback) {
        placeManager.updatePlace(place, new CallbackWrapper<Place>(callback));
    }

    @Override
    public void deletePlace(final Long id, final Callback<Void> callback) {
        placeManager.deletePlace(id, new CallbackWrapper<Void>(callback));
    }

    @Override
    public void allPlaces(final Callback<List<Place>> callback) {
        placeManager.fetchPlaces(new CallbackWrapper<List<Place>>(callback));
    }

    @Override
    public void allOrganizationPlaces(final Callback<List<Place>> callback) {
        // Organization places are served by the service's place-history fetch.
        placeManager.fetchPlaceHistory(new CallbackWrapper<List<Place>>(callback));
    }

    @Override
    public void allPrivatePointsOfInterest(final Callback<List<PrivatePointOfInterest>> callback) {
        placeManager.fetchPointsOfInterest(new CallbackWrapper<List<PrivatePointOfInterest>>(callback));
    }

    @Override
    public void addPlaceListener(final PlaceListener placeListener) {
        placeListeners.addListener(placeListener);
    }

    @Override
    public void removePlaceListener(final PlaceListener placeListener) {
        placeListeners.remove(placeListener);
    }

    @Override
    public void addPlaceEventListener(final PlaceEventListener placeEventListener) {
        placeEventListeners.addListener(placeEventListener);
    }

    @Override
    public void removePlaceEventListener(final PlaceEventListener placeEventListener) {
        placeEventListeners.remove(placeEventListener);
    }
    
    @Override
    public void addConnectorPermissionChangeListener(final ConnectorPermissionChangeListener listener) {
        // Permission-change listeners are kept by the GeofencePermission, not the place service,
        // so they follow that consent object.
        permissionState.addListener(listener);
    }
    @Override
    public void removeConnectorPermissionChangeListener(final ConnectorPermissionChangeListener listener) {
        permissionState.removeListener(listener);
    }

    @Override
    public void setPerformanceLevel(final PlacePerformanceLevel performanceLevel) {
    	// Each level maps to one battery setting, for example
    	// OPTIMIZED_PERFORMANCE_LOW_BATTERY_CONSUMPTION to LOW_BATTERY_CONSUMPTION. A null level
    	// makes the switch throw NullPointerException. Any constant without a case throws
    	// IllegalArgumentException with its name, and the service is left unchanged.
    	BatteryConsumption batteryConsumption = null;
    	switch (performanceLevel) {
    		case HIGH_PERFORMANCE_MODERATE_BATTERY_CONSUMPTION:
    			batteryConsumption = BatteryConsumption.HIGH_BATTERY_CONSUMPTION;
    			break;
    		case OPTIMIZED_PERFORMANCE_LOW_BATTERY_CONSUMPTION:
    			batteryConsumption = BatteryConsumption.LOW_BATTERY_CONSUMPTION;
    			break;
    		case COARSE_PERFORMANCE_ULTRA_LOW_BATTERY_CONSUMPTION:
    			batteryConsumption = BatteryConsumption.ULTRA_LOW_BATTERY_CONSUMPTION;
    			break;
    		default:
    			throw new IllegalArgumentException(performanceLevel.name());
    	}
		// Reached only after one of the three cases set a non-null value.
		placeManager.setLocationLevel(batteryConsumption);
    }

    @Override
    public boolean isMonitoringPlacesWhenAllowed() {
        // The "when allowed" methods drive the service's tracking; the "in background" methods
        // drive its place detection, a separate switch.
        return placeManager.isTracking();
    }

    @Override
    public void monitorPlacesWhenAllowed() {
        placeManager.startTracking();
    }

    @Override
    public void dontMonitorPlacesWhenAllowed() {
        placeManager.stopTracking();
    }

    @Override
    public boolean isMonitoringPlacesInBackground() {
        return placeManager.isPlaceDetectionEnabled();
    }

    @Override
    public void monitorPlacesInBackground() {
        placeManager.enablePlaceDetection();
    }

    @Override
    public void dontMonitorPlacesInBackground() {
        placeManager.disablePlaceDetection();
    }

    @Override
    @Deprecated
    public void requestLatestPlaceEvents(final Callback<List<PlaceEvent>> callback) { 
       	// Deprecated, but it still forwards to the service's latest-events fetch.
       	placeManager.fetchLatestPlaceEvents(new CallbackWrapper<List<PlaceEvent>>(callback));
    }

	@Override
	public boolean isPermissionEnabled() {
		return this.permissionState.isAllowed();
	}


	@Override
	public boolean isBackgroundPermissionEnabled() {
		// False whenever base location consent is off, whatever is stored for background use.
		return this.permissionState.isBackgroundPermissionEnabled();
	}
	
	
    @Override
    public void addPlaceMonitorFilter(final ContextPlaceMonitoringFilter filter) {
    	this.placeManager.addMonitoringFilter(filter);
    }

    @Override
    public void removePlaceMonitorFilter(final ContextPlaceMonitoringFilter filter) {
    	this.placeManager.removeMonitoringFilter(filter);
    }

}
