/*
 * Carries out each Proximity operation by handing it to the engine's singletons and short-lived
 * helpers. initialize must run first. It stores the application context that context() returns,
 * starts ProximityManager, and only then raises the initialized flag. stopService, currentAppInfo,
 * the location switches and deleteVisitsAndSightings all read that context. App info is read fresh
 * from the registration preferences on each call.
 */
package com.drasano.gimbalproximity.core;

import android.app.Application;
import android.content.Context;

import com.ralrelix.proximity.ProximityAppInfo;
import com.ralrelix.proximity.ProximityListener;
import com.ralrelix.service.ProximityServiceManager;
import com.drasano.gimbalproximity.core.context.ProximityContext;
import com.drasano.gimbalproximity.core.context.ProximityInitState;
import com.drasano.gimbalproximity.core.datamask.ProximityStore;
import com.drasano.gimbalproximity.core.location.LocationClientFacade;
import com.drasano.gimbalproximity.core.location.LocationClientProvider;
import com.drasano.gimbalproximity.core.proximity.ProximityManager;
import com.drasano.gimbalproximity.core.proximity.registration.RegistrationManager;
import com.drasano.gimbalproximity.core.proximity.service.ProximityServiceStopper;
import com.drasano.gimbalproximity.core.service.api.ProximityApiClient;

/** Carries out the Proximity API calls once ProximityInternalWrapper's checks have passed. */
public final class ProximityInternalImpl implements ProximityInternal {

    @Override
    public void initialize(Context appContext, String appId, String appSecret) {
        // Stored before ProximityManager starts, so the context is in place by the time anything
        // later asks ProximityContext for it.
        ProximityContext.initialize(appContext);
        ProximityManager.start(appContext, appId, appSecret);
        // Set last, so if either step above throws, the process stays marked uninitialized.
        ProximityInitState.setInitialized(true);
    }

    @Override
    public void startService(ProximityListener listener) {
        ProximityManager.getInstance().startWithListener(listener);
    }

    @Override
    public void stopService() {
        // The engine is not stopped here but in the stopper's onBound, once the binding to the
        // service is made.
        new ProximityServiceStopper(context()).bind();
    }

    @Override
    public ProximityAppInfo currentAppInfo() {
        // Both values are those saved at registration; either is null if it was never stored.
        ProximityStore store = new ProximityStore(context());
        return new ProximityAppInfo(store.getAppId(), store.getUuid());
    }

    @Override
    public void optimizeBTScanningInForeground(Application application) {
        ProximityManager.initGimbal(application);
    }

    @Override
    public void enableLocationUpdates() {
        setLocationEnabled(true);
    }

    @Override
    public void disableLocationUpdates() {
        setLocationEnabled(false);
    }

    private void setLocationEnabled(boolean enabled) {
        LocationClientFacade client = LocationClientProvider.getClient(context());
        // Without a location client the call changes nothing and reports nothing.
        if (client != null) {
            client.setEnabled(enabled);
        }
    }

    @Override
    public void deleteVisitsAndSightings() {
        Context context = context();
        // The null listener means no outcome of the deletion reaches the caller.
        new RegistrationManager(ProximityApiClient.getInstance(),
                ProximityServiceManager.getInstance(context).getEngine(), new ProximityStore(context))
                .deleteSession(null);
    }

    private static Context context() {
        // Null until initialize has run, so every caller of this method depends on initialize
        // having come first.
        return ProximityContext.getInstance().getContext();
    }
}
