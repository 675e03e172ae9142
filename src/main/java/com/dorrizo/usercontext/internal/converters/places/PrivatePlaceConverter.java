package com.dorrizo.usercontext.internal.converters.places;

import com.zalsavo.faar.protocol.PrivatePlace;
import com.dorrizo.usercontext.internal.converters.OrganizationPlaceConverter;
import com.dorrizo.usercontext.protocol.Place;

/** Converts between the public Place and the service's private place. */
public final class PrivatePlaceConverter {

    public Place toPlace(PrivatePlace place) {
        return OrganizationPlaceConverter.fill(new Place(), place);
    }

    /** The place's id and name; the organization id is left to the caller. */
    public static PrivatePlace toPrivatePlace(Place place) {
        PrivatePlace privatePlace = new PrivatePlace();
        privatePlace.setId(place.getId());
        privatePlace.setName(place.getPlaceName());
        return privatePlace;
    }
}
