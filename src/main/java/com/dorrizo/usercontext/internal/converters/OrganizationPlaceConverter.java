package com.dorrizo.usercontext.internal.converters;

import com.zalsavo.faar.protocol.OrganizationPlace;
import com.dorrizo.usercontext.protocol.Place;

/** Converts the service's organization place to the public Place. */
public final class OrganizationPlaceConverter {

    public Place toPlace(OrganizationPlace place) {
        return fill(new Place(), place);
    }

    /** Copies id and name of a service place into a public one. */
    public static Place fill(Place target, com.zalsavo.faar.protocol.Place source) {
        target.setId(source.getId());
        target.setPlaceName(source.getName());
        return target;
    }
}
