package com.dorrizo.usercontext.connector;

import android.content.Context;

import com.zalsavo.faar.service.ServiceCore;
import com.dorrizo.usercontext.connector.simulation.PlaceEventSimulator;

/** Hands out the place event simulator, one per process, feeding the service's place event dispatcher. */
public final class ConnectorManager {

    private static PlaceEventSimulator simulator;
    private final Context context;

    public ConnectorManager(Context context) {
        this.context = context;
    }

    public PlaceEventSimulator getSimulator() {
        if (simulator == null) {
            simulator = new PlaceEventSimulator(ServiceCore.getInstance(context).getPlaceEventDispatcher());
        }
        return simulator;
    }
}
