package com.drasano.gimbalproximity.core.proximity.service;

import android.content.Context;

import com.ralrelix.service.ProximityService;

/** Binds to the service and stops its scan engine. */
public class ProximityServiceStopper extends BaseServiceConnection {
    public ProximityServiceStopper(Context context) {
        super(context);
    }

    @Override
    public void onBound(ProximityService.ServiceBinder binder) {
        binder.getEngine().stop();
    }
}
