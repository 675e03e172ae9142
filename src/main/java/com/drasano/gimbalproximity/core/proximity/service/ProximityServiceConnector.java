package com.drasano.gimbalproximity.core.proximity.service;

import android.content.Context;

import com.ralrelix.service.ProximityService;

/** Binds to the service and starts its scan engine. */
public class ProximityServiceConnector extends BaseServiceConnection {
    public ProximityServiceConnector(Context context) {
        super(context);
    }

    @Override
    public void onBound(ProximityService.ServiceBinder binder) {
        binder.getEngine().start();
    }
}
