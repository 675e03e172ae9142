package com.dorrizo.usercontext.internal.place;

import com.dorrizo.usercontext.PlaceListener;
import com.dorrizo.usercontext.protocol.Place;

/**
 * Holds a client's place listener in the registry. It equals the listener it wraps, so adding the
 * same listener again replaces it and removing the listener finds it.
 */
final class PlaceListenerWrapper implements PlaceListener {
    private final PlaceListener listener;

    PlaceListenerWrapper(PlaceListener listener) {
        this.listener = listener;
    }

    @Override
    public void placeChanged(Place place) {
        listener.placeChanged(place);
    }

    @Override
    public void placeDeleted(Long placeId) {
        listener.placeDeleted(placeId);
    }

    @Override
    public boolean equals(Object o) {
        return o == listener || (o instanceof PlaceListenerWrapper && ((PlaceListenerWrapper) o).listener == listener);
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(listener);
    }
}
