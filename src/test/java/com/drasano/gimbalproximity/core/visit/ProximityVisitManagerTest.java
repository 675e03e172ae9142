/*
 * Runs a ProximityVisitManager against advertisements injected by the support rule, with a
 * listener that turns each callback into a string. Arrival records the transmitter name, a
 * sighting records its temperature and a departure records its identifier. The first test expects
 * arrive, sighting, depart for two advertisements of one payload. The second uses Robolectric's
 * Bluetooth LE scanner shadow to check that start opens a scan and stop closes it.
 */
package com.drasano.gimbalproximity.core.visit;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;

import com.ralrelix.proximity.ProximityOptions;
import com.ralrelix.proximity.VisitListener;
import com.ralrelix.proximity.impl.Visit;
import com.drasano.gimbalproximity.ProximityTestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ProximityVisitManagerTest {
    @Rule
    public final ProximityTestSupport support = new ProximityTestSupport();
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        support.startRegistered();
    }

    @Test
    public void advertisementOfAKnownTransmitterMakesAVisitThatEndsWhenItIsNoLongerSeen() throws Exception {
        ProximityVisitManager visits = new ProximityVisitManager();
        visits.setVisitListener(new VisitListener() {
            @Override
            public void didArrive(Visit visit) {
                events.add("arrive " + visit.getVisitTransmitter().getName());
            }

            @Override
            public void receivedSighting(Visit visit, Date date, int rssi) {
                events.add("sighting " + visit.getVisitTransmitter().getTemperature());
            }

            @Override
            public void didDepart(Visit visit) {
                events.add("depart " + visit.getVisitTransmitter().getIdentifier());
            }
        });
        ProximityOptions options = new ProximityOptions();
        // A one-second departure interval lets the departure arrive soon after the last
        // advertisement, well within the wait below.
        options.setOption("visit-option-background-departure-interval-in-seconds", 1);
        visits.startWithOptions(options);

        support.receive(ProximityTestSupport.KIRKE_PAYLOAD, -60);
        // Waits for the arrival first, so the second advertisement counts as a sighting of the
        // open visit rather than a new arrival.
        ProximityTestSupport.await(10000, () -> events.size() == 1);
        support.receive(ProximityTestSupport.KIRKE_PAYLOAD, -62);
        // Three events means the sighting and then the departure have both been reported.
        ProximityTestSupport.await(10000, () -> events.size() == 3);

        assertEquals("[arrive Vor Frue Kirke, sighting 21, depart KIRK-001]", events.toString());
    }

    @Test
    public void stopEndsTheScanning() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ProximityVisitManager visits = new ProximityVisitManager();
        visits.start();
        // Scanning starts asynchronously, so the test polls the shadow scanner's active scans
        // instead of checking once.
        ProximityTestSupport.await(5000, () -> !Shadows.shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
        visits.stop();
        // After stop, every active scan must be gone within the wait.
        ProximityTestSupport.await(5000, () -> Shadows.shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
    }
}
