/*
 * Creates, deletes, updates and lists the application's private places through the place service,
 * converting API places to PrivatePlace and back. Each operation first checks its input and that
 * geofencing is enabled; if a check fails, it reports a context-connector error to the callback
 * and returns before any service call. Results come back through CreatePlaceCallback,
 * DeletePlaceCallback, UpdatePlaceCallback or an inline callback, which convert the result and map
 * service error codes. New places get the application's organization id, updates keep the stored
 * place's organization and geofence ids, and listings are filtered to the application's
 * organization.
 */
package com.dorrizo.usercontext.handlers;

import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.protocol.PrivatePlace;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.places.ListenerRegistry;
import com.zalsavo.faar.service.location.geofence.GeofenceControl;
import com.zalsavo.faar.service.user.application.ApplicationInfo;
import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.internal.converters.places.PrivatePlaceConverter;
import com.dorrizo.usercontext.protocol.ContextConnectorError;
import com.dorrizo.usercontext.protocol.Place;

import java.util.ArrayList;
import java.util.List;

public final class PlaceHandler {
    /**
     * Package-private so that UpdatePlaceCallback can use this converter for update results.
     */
    final PrivatePlaceConverter converter;

    private final ApplicationInfo applicationInfo;
    private final ListenerRegistry placeService;
    private final GeofenceControl geofenceControl;


    public PlaceHandler(ApplicationInfo applicationInfo,
                        ListenerRegistry placeService,
                        GeofenceControl geofenceControl) {
        this.applicationInfo = applicationInfo;
        this.placeService = placeService;
        this.converter = new PrivatePlaceConverter();
        this.geofenceControl = geofenceControl;
    }

    public void createPlace(Place place, Callback<Place> callback) {
        // A new place must not carry an id; a place that has one is refused as INVALID_PLACE.
        if (place.getId() != null) {
            callback.failure(ContextConnectorError.INVALID_PLACE.getErrorCode(),
                    ContextConnectorError.INVALID_PLACE.getErrorMessage());
            return;
        } else if (isLocationPermissionDenied()) {
            callback.failure(ContextConnectorError.NO_LOCATION_PERMISSION.getErrorCode(),
                    ContextConnectorError.NO_LOCATION_PERMISSION.getErrorMessage());
            return;
        }

        final PrivatePlaceConverter converter = new PrivatePlaceConverter();
        PrivatePlace privatePlace = PrivatePlaceConverter.toPrivatePlace(place);
        // getPlaces later filters on this organization id, so a created place appears in listings
        // only for the same organization.
        privatePlace.setOrganizationId(applicationInfo.getOrganizationId());

        CreatePlaceCallback createCallback = new CreatePlaceCallback(callback, converter);
        placeService.createPlace(privatePlace, createCallback);
    }

    public void deletePlace(Long placeId, final Callback<Void> callback) {
        // A null id returns before any lookup; otherwise a synchronous getPlace confirms that the
        // place exists. The id checks run before the permission check, so a bad id is reported as
        // INVALID_PLACE_ID even when geofencing is off.
        if (placeId == null || isPlaceMissing(placeId)) {
            callback.failure(ContextConnectorError.INVALID_PLACE_ID.getErrorCode(),
                    ContextConnectorError.INVALID_PLACE_ID.getErrorMessage());
            return;
        }

        else if (isLocationPermissionDenied()) {
            callback.failure(ContextConnectorError.NO_LOCATION_PERMISSION.getErrorCode(),
                    ContextConnectorError.NO_LOCATION_PERMISSION.getErrorMessage());
            return;
        }

        DeletePlaceCallback deleteCallback = new DeletePlaceCallback(callback);
        placeService.deletePlace(placeId, deleteCallback);
    }

    public void updatePlace(Place updatedPlace, final Callback<Place> callback) {
        // The checks run in the same order as in deletePlace; updatedPlace itself must be
        // non-null.
        if (updatedPlace.getId() == null || isPlaceMissing(updatedPlace.getId())) {
            callback.failure(ContextConnectorError.INVALID_PLACE_ID.getErrorCode(),
                    ContextConnectorError.INVALID_PLACE_ID.getErrorMessage());
            return;
        }

        else if (isLocationPermissionDenied()) {
            callback.failure(ContextConnectorError.NO_LOCATION_PERMISSION.getErrorCode(),
                    ContextConnectorError.NO_LOCATION_PERMISSION.getErrorMessage());
            return;
        }

        // The stored place supplies values that the converted place does not carry.
        final PrivatePlace originalPlace = placeService.getPlace(updatedPlace.getId());
        PrivatePlace privatePlace = converter.toPrivatePlace(updatedPlace);

        // The organization comes from the stored place, not from the application, so an update
        // keeps the place in its existing organization.
        privatePlace.setOrganizationId(originalPlace.getOrganizationId());

        // Copying the stored circle id and its location id links the converted geofence to the
        // existing records. This requires both places to have a geofence circle with a location.
        privatePlace.getGeoFenceCircle().setId(originalPlace.getGeoFenceCircle().getId());
        privatePlace.getGeoFenceCircle().getLocation().setId(originalPlace.getGeoFenceCircle().getLocation().getId());

        UpdatePlaceCallback updateCallback = new UpdatePlaceCallback(this, callback);
        placeService.updatePlace(privatePlace, updateCallback);
    }

    /**
     * Only geofencing is checked here; registration is not checked.
     */
    public void getPlaces(final Callback<List<Place>> callback) {
        if (isLocationPermissionDenied()) {
            callback.failure(ContextConnectorError.NO_LOCATION_PERMISSION.getErrorCode(),
                    ContextConnectorError.NO_LOCATION_PERMISSION.getErrorMessage());
            return;
        }

        placeService.getPlaces(new ServiceCallback<List<PrivatePlace>>() {
            @Override
            public void success(List<PrivatePlace> all) {
                // The service returns all private places, and only those of the application's
                // organization are kept.
                final List<Place> organizationPlaces = filterByOrganization(
                        all,
                        applicationInfo.getOrganizationId());
                callback.success(organizationPlaces);
            }

            @Override
            public void failure(int errorCode, String errorMessage) {
                ContextConnectorError error = AppUtils.toContextError(errorCode);
                callback.failure(error.getErrorCode(), error.getErrorMessage());
            }
        });
    }

    private boolean isLocationPermissionDenied() {
        return !geofenceControl.isGeofencingEnabled();
    }

    /**
     * Makes a synchronous lookup on the place service; a null result counts as missing.
     */
    private boolean isPlaceMissing(Long placeId) {
        return placeService.getPlace(placeId) == null;
    }

    /**
     * Uses the same rule as the organization listing: a place with a null organization id is
     * skipped, ids are compared as longs, and a null organizationId throws once a place with a
     * non-null id is checked. Example: place ids [3, 4, 3] with organizationId 3 give two places,
     * in input order.
     */
    protected List<Place> filterByOrganization(List<PrivatePlace> allPlaces, Long organizationId) {
        List<Place> organizationPlaces = new ArrayList<Place>();
        for (PrivatePlace privatePlace : allPlaces) {
            if (privatePlace.getOrganizationId() != null && privatePlace.getOrganizationId().longValue() == organizationId.longValue()) {
                organizationPlaces.add(converter.toPlace(privatePlace));
            }
        }
        return organizationPlaces;
    }

}
