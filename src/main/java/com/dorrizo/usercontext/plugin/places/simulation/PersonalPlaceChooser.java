/*
 * A place chooser for personal places: the constructor only keeps the connector, and show asks it
 * for all places, passing the callback that showWhenFetched returns. The title and the PRIVATE
 * place type are what this class supplies on top of PlaceChooserDialog.
 */
package com.dorrizo.usercontext.plugin.places.simulation;

import android.content.Context;

import com.dorrizo.usercontext.ContextPlaceConnector;
import com.dorrizo.usercontext.protocol.PlaceType;

/** Fetches the personal places and lets the user pick one. */
public final class PersonalPlaceChooser extends PlaceChooserDialog {

    private final ContextPlaceConnector connector;

    public PersonalPlaceChooser(Context context, ContextPlaceConnector connector) {
        super(context);
        this.connector = connector;
    }

    public void show() {
        // Nothing is fetched until show is called.
        connector.allPlaces(showWhenFetched());
    }

    @Override
    public String getTitle() {
        return "Personal Places";
    }

    @Override
    public PlaceType getPlaceType() {
        return PlaceType.PRIVATE;
    }
}
