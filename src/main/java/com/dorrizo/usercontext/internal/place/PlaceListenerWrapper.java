/*
 * Wraps a client's PlaceListener in the generic ListenerWrapper while still being a PlaceListener
 * itself, so changes and deletions can be handed to the wrapper.
 */
package com.dorrizo.usercontext.internal.place;

import com.dorrizo.usercontext.PlaceListener;
import com.dorrizo.usercontext.protocol.Place;
import com.dorrizo.usercontext.core.collections.ListenerWrapper;

/** Holds a client's place listener in the registry. */
final class PlaceListenerWrapper extends ListenerWrapper<PlaceListener> implements PlaceListener {
    PlaceListenerWrapper(PlaceListener listener) {
        super(listener);
    }

    @Override
    public void placeChanged(Place place) {
        // Passes the changed place on unchanged to the wrapped listener.
        listener.placeChanged(place);
    }

    @Override
    public void placeDeleted(Long placeId) {
        // Passes only the id on, since a deleted place has no object left.
        listener.placeDeleted(placeId);
    }
}
