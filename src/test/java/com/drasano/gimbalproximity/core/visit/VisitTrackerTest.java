/*
 * Walks one transmitter through VisitTracker with arrival at -70, departure at -80 and a 5-second
 * background interval, using sightings with back-dated times.
 */
package com.drasano.gimbalproximity.core.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralrelix.proximity.impl.TransmitterInternal;
import com.drasano.gimbalproximity.core.datamask.VisitStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class VisitTrackerTest {
    @Test
    public void visitOpensAboveTheArrivalRssiAndWeakSightingsLetItExpire() {
        VisitStore store = new VisitStore();
        VisitTracker tracker = new VisitTracker(store);
        TransmitterInternal t = new TransmitterInternal();
        t.setIdentifier("KIRK-001");
        tracker.setArrivalRssi(-70);
        tracker.setDepartureRssi(-80);
        tracker.setBackgroundInterval(5);
        long now = System.currentTimeMillis();

        // -70 equals the arrival RSSI, and no visit opens, so arrival needs a reading strictly
        // above it.
        assertNull(tracker.recordSighting(t, new Date(now - 9000), -70));
        assertTrue(tracker.recordSighting(t, new Date(now - 9000), -69).isArrival());
        // Seen at now-9000 and now-6000, so the dwell time is 3000 ms, reported as 3.
        VisitUpdate update = tracker.recordSighting(t, new Date(now - 6000), -75);
        assertFalse(update.isArrival());
        assertEquals(3, update.getInternalVisit().getDwellTime());
        // -85 is below the departure RSSI of -80, so this reading gives no update.
        assertNull(tracker.recordSighting(t, new Date(now), -85));

        // The last counted reading, at now-6000, is more than 5 seconds old, so checking
        // departures closes the visit.
        tracker.checkDepartures();
        assertFalse(tracker.hasActiveVisits());
    }
}
