package com.dorrizo.usercontext.listeners;

import com.zalsavo.faar.protocol.PrivatePlace;

/** Receives private place changes and deletions from the service side. */
public interface PlaceChangeSink {
    void dispatchPlaceChanged(PrivatePlace place);

    void dispatchPlaceDeleted(Long placeId);
}
