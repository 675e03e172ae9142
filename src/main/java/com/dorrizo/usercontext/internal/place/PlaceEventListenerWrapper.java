/*
 * Wraps a client's PlaceEventListener in the generic ListenerWrapper while still being a
 * PlaceEventListener itself, so place events can be handed to the wrapper.
 */
package com.dorrizo.usercontext.internal.place;

import com.dorrizo.usercontext.PlaceEventListener;
import com.dorrizo.usercontext.protocol.PlaceEvent;
import com.dorrizo.usercontext.core.collections.ListenerWrapper;

/**
 * Holds a client's place event listener in the registry.
 */
final class PlaceEventListenerWrapper extends ListenerWrapper<PlaceEventListener> implements PlaceEventListener {
    PlaceEventListenerWrapper(PlaceEventListener listener) {
        super(listener);
    }

    @Override
    public void placeEvent(PlaceEvent event) {
        // Passes the event on unchanged to the listener that was given to the constructor.
        listener.placeEvent(event);
    }
}
