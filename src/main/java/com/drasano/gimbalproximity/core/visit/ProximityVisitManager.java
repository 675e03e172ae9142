/*
 * Turns sighting broadcasts into visit callbacks for a client VisitListener. The constructor
 * requires Proximity to be initialized, takes the shared VisitStore and VisitTracker from
 * ComponentRegistry and hooks the DepartureNotifier into the tracker. startWithOptions pushes
 * optional RSSI and departure interval settings into the tracker, registers a local broadcast
 * receiver and starts the sighting manager; stop reverses this and clears the store. The receiver
 * either clears the store or hands a sighting and its VisitUpdate to notifyVisit, which reports
 * arrivals or ordinary sightings.
 */
package com.drasano.gimbalproximity.core.visit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.ralrelix.proximity.ProximityOptions;
import com.ralrelix.proximity.VisitListener;
import com.ralrelix.proximity.VisitManager;
import com.ralrelix.proximity.impl.Visit;
import com.fenrirel.util.AppUtils;
import com.drasano.gimbalproximity.InternalVisit;
import com.drasano.gimbalproximity.ProximitySightingManager;
import com.drasano.gimbalproximity.core.datamask.VisitStore;
import com.drasano.gimbalproximity.core.registry.ComponentRegistry;
import com.drasano.gimbalproximity.core.context.ProximityContext;
import com.drasano.gimbalproximity.core.context.ProximityInitState;
import com.drasano.gimbalproximity.core.sighting.Sighting;

public class ProximityVisitManager implements VisitManager {

    private static com.ralrelix.logging.TraceLogger logger = AppUtils.newTraceLogger(ProximityVisitManager.class.getName());
    /**
     * Package-visible so that DepartureNotifier logs through the same logger.
     */
    static com.ralrelix.logging.Logger debugLogger = AppUtils.newLogger(ProximityVisitManager.class.getName());

    /**
     * Read without locking by notifyVisit and DepartureNotifier; while it is null, events are
     * dropped with a warning.
     */
    VisitListener visitListener = null;
    private ProximitySightingManager sightingManager = null;
    private VisitTracker visitTracker = null;
    private VisitStore visitStore = null;
    private VisitReceiver receiver = null;
    /**
     * Created in a field initializer, which runs before the constructor body, so it is already set
     * when handed to the tracker.
     */
    private DepartureNotifier departureNotifier = new DepartureNotifier(this);
    private LocalBroadcastManager broadcastManager;

    public ProximityVisitManager() {
        if (!ProximityInitState.isInitialized()) {
			throw new IllegalStateException("ProximityVisitManager can not be initialized unless Proximity is initialized. Did you forget to call initialize on Proximity?");
		}
        this.sightingManager = new ProximitySightingManager();
        this.visitStore =  ComponentRegistry.getInstance().getVisitStore();
        VisitTracker visitTracker = ComponentRegistry.getInstance().getVisitTracker();
		visitTracker.setDepartureListener(departureNotifier);
        this.visitTracker = visitTracker;
        
        receiver = new VisitReceiver();
        
    }

    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void start() {
        // Null options leave the tracker settings unchanged and are passed to the sighting manager
        // as null.
        startWithOptions(null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void startWithOptions(ProximityOptions options) {
    	// Each option key is applied only when present, so a map holding just the arrival RSSI
    	// changes only that setting.
    	if (options != null && options.getOptions() != null) {
    		
    		if (options.getOptions().get("visit-option-arrival-rssi") != null) {
    			visitTracker.setArrivalRssi(options.getOptions().get("visit-option-arrival-rssi"));
    		}
    		
    		if (options.getOptions().get("visit-option-departure-rssi") != null) {
    			visitTracker.setDepartureRssi(options.getOptions().get("visit-option-departure-rssi"));
    	    }
    		
    		if (options.getOptions().get("visit-option-foreground-departure-interval-in-seconds") != null) {
    			visitTracker.setForegroundInterval(options.getOptions().get("visit-option-foreground-departure-interval-in-seconds"));
    		}
    		
    		if (options.getOptions().get("visit-option-background-departure-interval-in-seconds") != null) {
    			visitTracker.setBackgroundInterval(options.getOptions().get("visit-option-background-departure-interval-in-seconds"));
    		}
    		
    	}
		// The null check stops repeated starts from registering the receiver twice; stop resets
		// the field so that a later start registers again.
		if (broadcastManager == null) {
			broadcastManager = LocalBroadcastManager.getInstance(ProximityContext.getInstance().getApplicationContext());
			// Both actions go to the same receiver, which tells them apart by action string in
			// onReceive.
			broadcastManager.registerReceiver(
			        receiver,
			              buildIntentFilter("com.drasano.gimbalproximity.SHOULD_DELETE_SESSION_DATA"));
			broadcastManager.registerReceiver(
			        receiver,
					buildIntentFilter("com.drasano.gimbalproximity.DID_RECEIVE_SIGHTINGS"));

		}
        sightingManager.start(options);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void stop() {
    	sightingManager.stop();

		// Locks the store with the same lock the receiver takes when it clears on a delete-session
		// broadcast.
		synchronized(visitStore) {
            visitStore.clear();
        }
		
		if (broadcastManager != null)
        {
	        broadcastManager.unregisterReceiver(receiver);
	        broadcastManager = null;
        }
    }

    
    /**
     * {@inheritDoc}
     */
    @Override
    public void setVisitListener(VisitListener visitListener) {
        this.visitListener = visitListener;
    }

    /**
     * Copies start time, last update time, dwell time and transmitter into the public Visit type.
     */
    private static Visit toVisit(InternalVisit internalVisit) {
        return new Visit(internalVisit.getStartTime(), internalVisit.getLastUpdateTime(), internalVisit.getDwellTime(),
                internalVisit.getTransmitter());
    }

    // Package-level access to toVisit for DepartureNotifier.
    static Visit createVisit(InternalVisit internalVisit) {
        return toVisit(internalVisit);
    }

    private static IntentFilter buildIntentFilter(String msgKey) {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(msgKey);
        return filter;
    }
    
    /**
     *  Call to make callbacks for the visit events
     */
    protected final void notifyVisit(VisitUpdate visitUpdate, Sighting sighting) {
    	// Null updates and non-Gimbal visits return silently before the listener check, so only a
    	// missing listener is logged.
    	if (visitUpdate == null) {
    		return;
    	}
    	InternalVisit newInternalVisit = visitUpdate.getInternalVisit();
    	
    	if (!newInternalVisit.isGimbalVisit()) {
    		return;
    	}
    	    	
        if (visitListener == null) {
        	debugLogger.warn("Visit callback is null , not informing the client");
            return;
        }
        
        Visit newVisit = toVisit(newInternalVisit);
        
        // The sighting is read only for non-arrivals, where its RSSI goes to receivedSighting
        // together with the visit's last update time.
        if (visitUpdate.isArrival()) {
        	debugLogger.debug("visit arrived event for visit {}", newVisit.toString());
            visitListener.didArrive(newVisit);
        } else {
        	debugLogger.debug("visit sighted event for transmitter {}", newVisit.getVisitTransmitter().getName());
            visitListener.receivedSighting(newVisit, newVisit.getLastUpdateTime(), sighting.getRssi());
        }


    }



   

    /**
     * An inner class so it can reach the manager's private visitStore; the stored reference is the
     * enclosing manager.
     */
    final class VisitReceiver extends BroadcastReceiver {
        private ProximityVisitManager visitManager;

        VisitReceiver() {
            this.visitManager = ProximityVisitManager.this;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // The delete-session check runs first and returns, so its intent never reaches the
            // sightings branch.
            if (isDeleteSessionAction(intent)) {
                synchronized (this.visitManager.visitStore) {
                    this.visitManager.visitStore.clear();
                }

                return;
            }

            if (isSightingsAction(intent)){
                // Both extras are read as Parcelables under the keys "sighting" and
                // "internal_visit"; a missing visit update comes back null and notifyVisit ignores
                // it.
                Sighting sighting = intent.getExtras().getParcelable("sighting");
                VisitUpdate visitUpdate = intent.getExtras().getParcelable("internal_visit");
                this.visitManager.notifyVisit(visitUpdate, sighting);
                return;                
            }
        }
    }

    protected static boolean isDeleteSessionAction(Intent intent) {
		// The constant is on the left of equals, so an intent without an action yields false
		// instead of throwing.
		return "com.drasano.gimbalproximity.SHOULD_DELETE_SESSION_DATA".equals(intent.getAction());
	}

	protected static boolean isSightingsAction(Intent intent) {
		return "com.drasano.gimbalproximity.DID_RECEIVE_SIGHTINGS".equals(intent.getAction());
	}
}
