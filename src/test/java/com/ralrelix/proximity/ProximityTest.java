/*
 * Drives the Proximity entry points under Robolectric and records each listener callback as a
 * string, so tests can compare the order and codes of start outcomes. They also read the scan mode
 * the shadow Bluetooth LE scanner last received. The support rule supplies the application,
 * credentials and a registered start.
 */
package com.ralrelix.proximity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanSettings;

import com.drasano.gimbalproximity.ProximityTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ProximityTest {
    @Rule
    public final ProximityTestSupport support = new ProximityTestSupport();
    /**
     * A copy-on-write list takes appends from any thread while the test polls its size.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final ProximityListener listener = new ProximityListener() {
        @Override
        public void serviceStarted() {
            events.add("started");
        }

        @Override
        public void startServiceFailed(int errorCode, String message) {
            events.add("failed " + errorCode);
        }
    };

    @Test
    public void startRegistersTheAppAndReportsServiceStarted() throws Exception {
        Proximity.initialize(support.app, ProximityTestSupport.APP_ID, ProximityTestSupport.APP_SECRET);
        Proximity.startService(listener);

        // Polls for up to 10 s until any callback arrives.
        ProximityTestSupport.await(10000, () -> !events.isEmpty());
        assertEquals("[started]", events.toString());
        ProximityAppInfo info = Proximity.currentAppInfo();
        assertEquals(ProximityTestSupport.APP_ID, info.getAppId());
        assertNotNull(info.getReceiverUuid());
    }

    @Test
    public void startFailsWithTheCheckThatDidNotPass() throws Exception {
        // Three starts each fail a different check: before initialize, with Bluetooth off, then
        // with Bluetooth on but the wrong secret.
        Proximity.startService(listener);
        Proximity.initialize(support.app, ProximityTestSupport.APP_ID, "wrong secret");
        // With both the wrong secret and Bluetooth off, the Bluetooth error is the one reported,
        // so that check comes first.
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Proximity.startService(listener);
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Proximity.startService(listener);
        ProximityTestSupport.await(10000, () -> events.size() == 3);

        // substring(7) drops the "failed " prefix, leaving only the code.
        assertEquals(ProximityError.PROXIMITY_APP_NOT_INITIALIZED.getCode() + "", events.get(0).substring(7));
        assertEquals("failed " + ProximityError.PROXIMITY_BLUETOOTH_IS_OFF.getCode(), events.get(1));
        // Passing the event as the message shows the actual outcome if it differs.
        assertTrue(events.get(2), events.get(2).equals("failed 1001"));
    }

    @Test
    public void lifecycleOptimizationScansFastOnlyWhileAnActivityIsStarted() throws Exception {
        support.startRegistered();
        Proximity.optimizeWithApplicationLifecycle(support.app);
        // With no activity started the scan runs balanced; starting one switches it to low
        // latency.
        assertEquals(ScanSettings.SCAN_MODE_BALANCED, scanMode());
        Robolectric.buildActivity(Activity.class).create().start();
        assertEquals(ScanSettings.SCAN_MODE_LOW_LATENCY, scanMode());
    }

    /**
     * Reads the settings of the most recently started scan; it throws if no scan is active.
     */
    private static int scanMode() {
        List<org.robolectric.shadows.ShadowBluetoothLeScanner.ScanParams> scans =
                Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans();
        return scans.get(scans.size() - 1).scanSettings().getScanMode();
    }
}
