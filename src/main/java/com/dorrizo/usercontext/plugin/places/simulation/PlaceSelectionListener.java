package com.dorrizo.usercontext.plugin.places.simulation;

import com.dorrizo.usercontext.protocol.Place;
import com.dorrizo.usercontext.protocol.PlaceType;

/** Told which place, of which type, was chosen in a place chooser. */
public interface PlaceSelectionListener {
    void onPlaceSelected(PlaceType placeType, Place place);
}
