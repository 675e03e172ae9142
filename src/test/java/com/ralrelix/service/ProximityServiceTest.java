/*
 * Creates ProximityService after a registered start. Through its binder, the test checks that the
 * service builds a ModernScanner engine holding exactly one BLE scan callback, and that destroying
 * the service removes it.
 */
package com.ralrelix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;

import com.drasano.gimbalproximity.ProximityTestSupport;
import com.drasano.gimbalproximity.core.ble.ModernScanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

@RunWith(RobolectricTestRunner.class)
public class ProximityServiceTest {
    @Rule
    public final ProximityTestSupport support = new ProximityTestSupport();

    @Test
    public void serviceBuildsTheEngineThatScansUntilTheServiceIsDestroyed() throws Exception {
        support.startRegistered();
        ShadowBluetoothLeScanner scanner = Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        ServiceController<ProximityService> service = Robolectric.buildService(ProximityService.class).create();
        // The binder returned by onBind exposes the engine the service created.
        ProximityService.ServiceBinder binder = (ProximityService.ServiceBinder) service.get().onBind(null);

        assertTrue(binder.getEngine() instanceof ModernScanner);
        // Counted after create and onBind, with no start command sent.
        assertEquals(1, scanner.getScanCallbacks().size());
        service.destroy();
        assertEquals(0, scanner.getScanCallbacks().size());
    }
}
