/*
 * Builds a new PlaceManager on each create call, joining the ServiceCore instance and the
 * connector from ConnectorProvider for the context with the caller's place change and place event
 * dispatchers.
 */
package com.dorrizo.usercontext.impl.place.service;

import android.content.Context;

import com.zalsavo.faar.service.ServiceCore;
import com.dorrizo.usercontext.connector.ConnectorProvider;
import com.dorrizo.usercontext.internal.place.PlaceChangeDispatcher;
import com.dorrizo.usercontext.internal.place.PlaceEventDispatcher;
import com.dorrizo.usercontext.internal.place.PlaceManager;
import com.dorrizo.usercontext.listeners.PlaceService;

/** Builds the place service over the service core, feeding the given client-side dispatchers. */
public final class PlaceServiceFactory extends ConnectorProvider {

    public static PlaceService create(Context context, PlaceChangeDispatcher placeListeners,
                                      PlaceEventDispatcher placeEventListeners) {
        // The caller's dispatchers are passed through unchanged.
        return new PlaceManager(ServiceCore.getInstance(context), getConnector(context),
                placeListeners, placeEventListeners);
    }
}
