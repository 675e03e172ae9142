package com.dorrizo.usercontext.listeners;

import com.dorrizo.usercontext.protocol.PlaceEvent;

/** Receives place events from the service side. */
public interface PlaceEventSink {
    void dispatchPlaceEvent(PlaceEvent event);
}
