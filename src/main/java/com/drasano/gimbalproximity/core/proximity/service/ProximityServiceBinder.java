/*
 * Binds to the proximity service and, once bound, runs registration against the engine that the
 * binder exposes. The callback given at construction receives the registration's outcome.
 */
package com.drasano.gimbalproximity.core.proximity.service;

import android.content.Context;

import com.ralrelix.service.ProximityService;
import com.drasano.gimbalproximity.ResponseCallback;
import com.drasano.gimbalproximity.core.datamask.ProximityStore;
import com.drasano.gimbalproximity.core.proximity.registration.RegistrationManager;
import com.drasano.gimbalproximity.core.service.api.ProximityApiClient;

/** Binds to the service and registers the app with the server, restarting the service's engine. */
public class ProximityServiceBinder extends BaseServiceConnection {
    private final Context context;
    private final ResponseCallback<Void> callback;

    public ProximityServiceBinder(Context context, ResponseCallback<Void> callback) {
        super(context);
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onBound(ProximityService.ServiceBinder binder) {
        // Each binding gets a fresh RegistrationManager and a store opened on the constructor's
        // context.
        new RegistrationManager(ProximityApiClient.getInstance(), binder.getEngine(), new ProximityStore(context))
                .register(callback);
    }
}
