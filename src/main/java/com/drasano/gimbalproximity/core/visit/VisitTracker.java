/*
 * Turns beacon sightings into visits kept in a VisitStore and expires them after silence. A
 * sighting opens a visit when none exists for its transmitter identifier and its RSSI beats the
 * arrival threshold, announcing it to each NewVisitListener. It extends an existing visit when it
 * beats the departure threshold. checkDepartures removes visits not updated within the current
 * interval and hands them to the departure notifier. The interval switches between foreground and
 * background values, and both the recording and expiry paths lock on the VisitStore so they never
 * interleave.
 */
package com.drasano.gimbalproximity.core.visit;

import com.ralrelix.proximity.impl.TransmitterInternal;
import com.ralrelix.scheduler.tasks.PeriodicTask;
import com.fenrirel.util.AppUtils;
import com.drasano.gimbalproximity.InternalVisit;
import com.drasano.gimbalproximity.core.datamask.VisitStore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VisitTracker implements PeriodicTask, DepartureIntervalController, JobScheduler {

    private static final com.ralrelix.logging.TraceLogger logger =
            AppUtils.newTraceLogger(VisitTracker.class.getName());
    private static final com.ralrelix.logging.Logger debugLogger = AppUtils.newLogger(VisitTracker.class.getName());

    /**
     * Copy-on-write so addListener can run while processVisit is iterating over the listeners.
     */
    private final List<NewVisitListener> listeners = new CopyOnWriteArrayList<>();
    private final VisitStore visitStore;
    private DepartureNotifier departureListener;

    private Integer arrivalRssi = null;
    private Integer departureRssi = null;

    /**
     * Seconds; the interval in use starts at the background value of 300.
     */
    private int foregroundInterval = 30;
    private int backgroundInterval = 300;
    private int currentInterval = backgroundInterval;
    
    public VisitTracker(VisitStore visitStore) {
        this.visitStore = visitStore;
    }
    
   
    
    public final void setDepartureListener(DepartureNotifier departureListener) {
        this.departureListener = departureListener;
    }
    
    /**
     * The fresh visit object is stored only when it opens a visit; for an existing visit only its
     * transmitter is copied over.
     */
    public final VisitUpdate recordSighting(TransmitterInternal transmitter, Date date, int rssi) {
        InternalVisit internalVisit = new InternalVisit();
        internalVisit.setTransmitter(transmitter);
        internalVisit.setIdentifier(transmitter.getIdentifier());

        return processVisit(internalVisit, date, rssi);

    }
    
    
    /** This method checks the store for any visits which are to be expired. 
     *  
     */
    @Override
    public final void checkDepartures() {
        debugLogger.debug("checking for visit depart events");
        Long diff;
        List<InternalVisit> expiredInternalVisits =  new ArrayList<InternalVisit>();
        
        synchronized (visitStore) {
            for (InternalVisit existingVisit : this.visitStore.getVisits()) {
                diff = Long.valueOf(System.currentTimeMillis() - existingVisit.getLastUpdateTime().getTime());                
                // Seconds are converted to milliseconds: at 300 s, a visit last updated more than
                // 300,000 ms ago expires.
                if (diff > (this.currentInterval * 1000)) {
                	expiredInternalVisits.add(existingVisit);
                }                
            } 
            
            // Removal is a separate pass after the scan, so the store is not changed while
            // getVisits is being iterated.
            for(InternalVisit internalVisit : expiredInternalVisits) {
                this.visitStore.remove(internalVisit.getIdentifier());
            }
            
            // Called while still holding the store lock, and only when at least one visit expired.
            if (this.departureListener != null && !expiredInternalVisits.isEmpty()) {
            	this.departureListener.notifyDepartures(expiredInternalVisits);
            } 
            
        }
    }


	public final void setArrivalRssi(Integer arrivalRssi) {
		this.arrivalRssi = arrivalRssi;
	}

	public final void setDepartureRssi(Integer departureRssi) {
		this.departureRssi = departureRssi;
	}
	
    private VisitUpdate processVisit(InternalVisit internalVisit, Date date, int rssi) {
        boolean arrivalCondition;

        synchronized (this.visitStore) {
            InternalVisit existingVisit;
            existingVisit = this.visitStore.get(internalVisit.getIdentifier());

            if (existingVisit == null) {
            	// Strictly greater: with an arrival threshold of -70, RSSI -70 is discarded and
            	// -69 opens the visit; a null threshold accepts every sighting.
            	arrivalCondition = this.arrivalRssi == null || rssi > this.arrivalRssi.intValue();
                if (arrivalCondition) {
                    internalVisit.setDwellTime(0L);
                    internalVisit.setStartTime(date);
                    internalVisit.setLastUpdateTime(date);
                    internalVisit.setTransmitter(internalVisit.getTransmitter());

                    this.visitStore.put(internalVisit.getIdentifier(), internalVisit);                    

                    for (NewVisitListener listener : listeners) {
                        listener.onNewVisit();
                    }

                    return new VisitUpdate(internalVisit, true);                   
                }

                // discard the visit, it's signal strength is lower than then the arrival rssi
                return null;

            } else {
            	// A sighting at or below the departure threshold returns null and leaves the last
            	// update time as it is, so the visit can expire.
            	arrivalCondition = this.departureRssi == null || rssi > this.departureRssi.intValue();
                if (arrivalCondition) {
                    // Whole seconds since the start: a visit started at 1,000 ms and seen at
                    // 151,900 ms gives 150.
                    existingVisit.setDwellTime(((date.getTime() - existingVisit.getStartTime().getTime())) / 1000L);
                    existingVisit.setLastUpdateTime(date);
                    existingVisit.setTransmitter(internalVisit.getTransmitter());

                    this.visitStore.put(existingVisit.getIdentifier(), existingVisit);

                    return new VisitUpdate(existingVisit, false);                   
                }
            }
            
            return null;
        }
    }

	public final void setForegroundInterval(int seconds) {
		this.foregroundInterval = seconds;
	}

	public final void setBackgroundInterval(int seconds) {
		this.backgroundInterval = seconds;
		// Also makes the new value current at once, while setForegroundInterval only takes effect
		// at the next useForegroundInterval call.
		this.currentInterval = seconds;
	}

	@Override
	public final void useForegroundInterval() {
		this.currentInterval = this.foregroundInterval;
		debugLogger.debug("Changed to foreground departure interval [{}]", this.currentInterval);
		
	}

	@Override
	public final void useBackgroundInterval() {
		this.currentInterval = this.backgroundInterval;
		debugLogger.debug("Changed to background departure interval [{}]", this.currentInterval);
	}
    
	@Override
	public final boolean hasActiveVisits() {
		return visitStore.hasVisits();
	}

    public final void addListener(NewVisitListener listener) {
        this.listeners.add(listener);
    }
    
}
