/*
 * Lists the organization places that belong to the registered application's organization. A
 * request is refused at once when the application is not registered or geofencing is disabled.
 * Otherwise the dispatcher fetches all organization places asynchronously. The result is filtered
 * by the application's organization id and converted to API places before it reaches the caller,
 * and service failures are mapped to context-connector errors.
 */
package com.dorrizo.usercontext.handlers;

import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.protocol.OrganizationPlace;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.place.CallbackDispatcher;
import com.zalsavo.faar.service.location.geofence.GeofenceControl;
import com.zalsavo.faar.service.user.application.ApplicationInfo;
import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.internal.converters.OrganizationPlaceConverter;
import com.dorrizo.usercontext.protocol.ContextConnectorError;
import com.dorrizo.usercontext.protocol.Place;

import java.util.ArrayList;
import java.util.List;

public final class OrganizationPlaceHandler {

    private final ApplicationInfo applicationInfo;
    private final CallbackDispatcher placeService;
    private final GeofenceControl geofenceControl;
    private final OrganizationPlaceConverter converter;

    public OrganizationPlaceHandler(ApplicationInfo applicationInfo,
                        CallbackDispatcher placeService,
                        GeofenceControl geofenceControl) {
        this.applicationInfo = applicationInfo;
        this.placeService = placeService;
        this.geofenceControl = geofenceControl;
        this.converter = new OrganizationPlaceConverter();
    }

    public void getPlaces(final Callback<List<Place>> callback) {
        // Registration is checked before geofencing, so an unregistered app with geofencing off
        // gets INVALID_REQUEST.
        if (!applicationInfo.isRegistered()) {
            callback.failure(ContextConnectorError.INVALID_REQUEST.getErrorCode(),
                    ContextConnectorError.INVALID_REQUEST.getErrorMessage());
            return;
        }
        else if (!geofenceControl.isGeofencingEnabled()) {
            callback.failure(ContextConnectorError.NO_LOCATION_PERMISSION.getErrorCode(),
                    ContextConnectorError.NO_LOCATION_PERMISSION.getErrorMessage());
            return;
        }

        placeService.getOrganizationPlaces(new ServiceCallback<List<OrganizationPlace>>() {
            @Override
            public void success(List<OrganizationPlace> all) {
                // The organization id is read when the result arrives, not when the request was
                // made.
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

    /**
     * Keeps only places whose organization id equals the given one. The ids are compared as long
     * values, so two different Long objects with the same value match, and places with a null id
     * are skipped. organizationId must not be null: unboxing throws NullPointerException as soon
     * as a place with a non-null id is checked. Example: place ids [7, null, 9] with
     * organizationId 7 keep only the first place.
     */
    protected List<Place> filterByOrganization(List<OrganizationPlace> allPlaces, Long organizationId) {
        List<Place> organizationPlaces = new ArrayList<Place>();
        for (OrganizationPlace organizationPlace : allPlaces) {
            if (organizationPlace.getOrganizationId() != null && organizationPlace.getOrganizationId().longValue() == organizationId.longValue()) {
                organizationPlaces.add(converter.toPlace(organizationPlace));
            }
        }
        return organizationPlaces;
    }

}
