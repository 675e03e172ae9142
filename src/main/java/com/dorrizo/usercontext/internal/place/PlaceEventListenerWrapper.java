package com.dorrizo.usercontext.internal.place;

import com.dorrizo.usercontext.PlaceEventListener;
import com.dorrizo.usercontext.protocol.PlaceEvent;

/**
 * Holds a client's place event listener in the registry. It equals the listener it wraps, so adding
 * the same listener again replaces it and removing the listener finds it.
 */
final class PlaceEventListenerWrapper implements PlaceEventListener {
    private final PlaceEventListener listener;

    PlaceEventListenerWrapper(PlaceEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void placeEvent(PlaceEvent event) {
        listener.placeEvent(event);
    }

    @Override
    public boolean equals(Object o) {
        return o == listener || (o instanceof PlaceEventListenerWrapper && ((PlaceEventListenerWrapper) o).listener == listener);
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(listener);
    }
}
