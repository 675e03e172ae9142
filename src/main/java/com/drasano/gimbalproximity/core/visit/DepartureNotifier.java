/*
 * Receives expired visits from the VisitTracker, which ProximityVisitManager registers it with,
 * and reports each one as a didDepart event to the manager's current listener. A visit is skipped
 * with a warning when no listener is set or it is not a Gimbal visit. The listener is reread for
 * each visit.
 */
package com.drasano.gimbalproximity.core.visit;

import com.ralrelix.proximity.impl.Visit;
import com.drasano.gimbalproximity.InternalVisit;

import java.util.List;

public final class DepartureNotifier {
    private ProximityVisitManager visitManager;
    
    DepartureNotifier(ProximityVisitManager visitManager) {
        this.visitManager = visitManager;
        
    }

    public final void notifyDepartures(List<InternalVisit> expiredVisits) {
        for (InternalVisit expiredVisit : expiredVisits) {
            if (this.visitManager.visitListener == null || !expiredVisit.isGimbalVisit()) {
                ProximityVisitManager.debugLogger.warn("Visit callbacks are null , not informing the client");            
            } else {   
        		Visit visit = ProximityVisitManager.createVisit(expiredVisit);
        		ProximityVisitManager.debugLogger.info("visit depart event for visit {}", visit);
                this.visitManager.visitListener.didDepart(visit);
            }
        }
    }
}
