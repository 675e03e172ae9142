/*
 * A place chooser for organization places: the constructor only keeps the connector, and show asks
 * it for all organization places, passing the callback that showWhenFetched returns. The title and
 * the ORGANIZATION place type are what this class supplies on top of PlaceChooserDialog.
 */
package com.dorrizo.usercontext.plugin.places.simulation;

import android.content.Context;

import com.dorrizo.usercontext.ContextPlaceConnector;
import com.dorrizo.usercontext.protocol.PlaceType;

/** Fetches the organization places and lets the user pick one. */
public final class OrganizationPlaceChooser extends PlaceChooserDialog {

    private final ContextPlaceConnector connector;

    public OrganizationPlaceChooser(Context context, ContextPlaceConnector connector) {
        super(context);
        this.connector = connector;
    }

    public void show() {
        // Nothing is fetched until show is called.
        connector.allOrganizationPlaces(showWhenFetched());
    }

    @Override
    public String getTitle() {
        return "Organization Places";
    }

    @Override
    public PlaceType getPlaceType() {
        return PlaceType.ORGANIZATION;
    }
}
