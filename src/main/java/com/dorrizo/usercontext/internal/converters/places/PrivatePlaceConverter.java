/*
 * Converts between public places and the service's private places: toPlace reuses
 * OrganizationPlaceConverter.fill, and toPrivatePlace builds the service form field by field.
 */
package com.dorrizo.usercontext.internal.converters.places;

import com.zalsavo.faar.protocol.PrivatePlace;
import com.dorrizo.usercontext.internal.converters.OrganizationPlaceConverter;
import com.dorrizo.usercontext.protocol.Place;

/** Converts between the public Place and the service's private place. */
public class PrivatePlaceConverter {

    public Place toPlace(PrivatePlace place) {
        return OrganizationPlaceConverter.fill(new Place(), place);
    }

    /** The place's name, id, circle and attributes; the organization id is left to the caller. */
    public static PrivatePlace toPrivatePlace(Place place) {
        PrivatePlace privatePlace = new PrivatePlace();
        privatePlace.setId(place.getId());
        privatePlace.setName(place.getPlaceName());
        // Absent attributes leave the private place's attributes unset.
        if (place.getPlaceAttributes() != null) {
            privatePlace.setAttributes(place.getPlaceAttributes().getAttributes());
        }
        // A circle and center are always attached, even with no geofence, and their coordinates
        // and radius then stay at the new objects' defaults.
        com.fenrirel.location.GeoFenceCircle circle = new com.fenrirel.location.GeoFenceCircle();
        com.fenrirel.location.Point center = new com.fenrirel.location.Point();
        if (place.getGeoFence() != null) {
            center.setLatitude(place.getGeoFence().getLatitude());
            center.setLongitude(place.getGeoFence().getLongitude());
            // The public radius goes in as is, while the reverse conversion truncates the service
            // radius to an int.
            circle.setRadius(place.getGeoFence().getRadius());
        }
        circle.setLocation(center);
        privatePlace.setGeoFenceCircle(circle);
        return privatePlace;
    }
}
