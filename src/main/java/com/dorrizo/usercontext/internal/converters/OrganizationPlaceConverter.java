/*
 * Converts service places into public Place objects; toPlace and PrivatePlaceConverter both go
 * through the static fill, which copies into a target the caller supplies and returns it.
 */
package com.dorrizo.usercontext.internal.converters;

import com.zalsavo.faar.protocol.OrganizationPlace;
import com.dorrizo.usercontext.protocol.GeoFenceCircle;
import com.dorrizo.usercontext.protocol.Place;
import com.dorrizo.usercontext.protocol.PlaceAttributes;

import java.util.HashMap;

/** Converts the service's organization place to the public Place. */
public final class OrganizationPlaceConverter {

    public Place toPlace(OrganizationPlace place) {
        return fill(new Place(), place);
    }

    /** Copies id, name, attributes and circle of a service place into a public one. */
    public static Place fill(Place target, com.zalsavo.faar.protocol.Place source) {
        target.setId(source.getId());
        target.setPlaceName(source.getName());
        if (source.getAttributes() != null) {
            // The attributes are copied into a new HashMap, so later changes to the source map do
            // not reach the public place.
            target.setPlaceAttributes(new PlaceAttributes(new HashMap<String, String>(source.getAttributes())));
        }
        com.fenrirel.location.GeoFenceCircle circle = source.getGeoFenceCircle();
        if (circle != null) {
            GeoFenceCircle fence = new GeoFenceCircle();
            if (circle.getLocation() != null) {
                fence.setLatitude(circle.getLocation().getLatitude());
                fence.setLongitude(circle.getLocation().getLongitude());
            }
            // The cast drops any fraction, e.g. 150.7 becomes 150; with no circle location,
            // latitude and longitude stay unset.
            fence.setRadius((int) circle.getRadius());
            target.setGeoFence(fence);
        }
        return target;
    }
}
