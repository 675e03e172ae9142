package com.dorrizo.usercontext.plugin.places.simulation;

import android.content.Context;
import android.widget.Toast;

import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.ContextPlaceConnector;
import com.dorrizo.usercontext.protocol.Place;
import com.dorrizo.usercontext.protocol.PlaceType;

import java.util.List;

/** Fetches the personal places and lets the user pick one. */
public final class PersonalPlaceChooser extends PlaceChooserDialog {

    private final ContextPlaceConnector connector;

    public PersonalPlaceChooser(Context context, ContextPlaceConnector connector) {
        super(context);
        this.connector = connector;
    }

    public void show() {
        connector.allPlaces(new Callback<List<Place>>() {
            @Override
            public void success(List<Place> places) {
                showPlaceChooser(places);
            }

            @Override
            public void failure(int code, String description) {
                Toast.makeText(getContext(), description, Toast.LENGTH_LONG).show();
            }
        });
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
