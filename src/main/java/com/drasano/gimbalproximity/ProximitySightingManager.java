package com.drasano.gimbalproximity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.ralrelix.proximity.ProximityOptions;
import com.drasano.gimbalproximity.core.context.ProximityContext;
import com.drasano.gimbalproximity.core.registry.ComponentRegistry;

/**
 * Service for managing sightings
 * This is the entry point if listening for sightings by broadcast
 * use this to start and stop getting sightings
 */
public class ProximitySightingManager extends BroadcastReceiver {
    private static final com.ralrelix.logging.TraceLogger logger = com.fenrirel.util.AppUtils.newTraceLogger(ProximitySightingManager.class.getName());
    private LocalBroadcastManager broadcastManager;

    /**
     * Start receiving broadcasts of Transmitter sightings
     *
     * @param options options passed to the scanner and the sighting manager
     */
    public final void start(ProximityOptions options) {
        ComponentRegistry.getInstance().getScanner().start(options);
        ComponentRegistry.getInstance().getSightingManager().start(options);

        broadcastManager = LocalBroadcastManager.getInstance(ProximityContext.getInstance().getApplicationContext());

        // Drops any earlier registration of this receiver, so calling start more than once still
        // leaves a single registration.
        broadcastManager.unregisterReceiver(this);

        final IntentFilter filter = new IntentFilter();

        filter.addAction("com.drasano.gimbalproximity.DID_RECEIVE_SIGHTINGS");
        broadcastManager.registerReceiver(this, filter);

    }

    /**
     * Stop receiving broadcasts, and stop the scanner and the sighting manager that start started
     */
    public final void stop() {
        // broadcastManager stays null until start has run, so calling stop before start does
        // nothing.
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(this);
            ComponentRegistry.getInstance().getScanner().stop();
            ComponentRegistry.getInstance().getSightingManager().stop();
        }

    }

    //TODO: extract intents properly
    @Override

    /**
     * Override the onReceive method of the broadcast receiver
     * This is where you will receive Sighting broadcasts
     * reads the transmitter and sighting parcelables
     */
    public void onReceive(Context context, Intent intent) {
        // Only the action registered in start is handled; any other action is ignored.
        if ("com.drasano.gimbalproximity.DID_RECEIVE_SIGHTINGS".equals(intent.getAction())) {
            intent.getExtras().getParcelable("transmitter");
            intent.getExtras().getParcelable("sighting");
        }

    }
}
