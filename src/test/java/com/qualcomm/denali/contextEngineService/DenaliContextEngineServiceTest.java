package com.qualcomm.denali.contextEngineService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;

import com.qualcomm.denali.cxsinterface.DenaliContextEngineServiceConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DenaliContextEngineServiceTest extends DenaliTestBase {

    @Test
    public void startsTheShippedPluginsAndDisablingOneStopsIt() throws Exception {
        for (String name : new String[] {"PositionLogger", "VUInferenceEngine", "WifiLogger", "BluetoothLogger",
                "ChargingStatePluginImpl", "ContactsPluginImpl", "PointsOfInterestQueryImpl", "WIFIAccessPointsQueryImpl"}) {
            assertNotNull(name, plugin(name));
        }
        assertNull("disabled in the configuration", plugin("ExamplePluginImpl"));
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, next.getType());
        assertTrue("next round at least 30 min ahead", next.getTriggerAtMs() > System.currentTimeMillis() + 29 * 60000L);
        WifiLogger wifi = plugin("WifiLogger");
        assertTrue(wifi.isRunning());

        service.disablePlugins(Collections.singletonList(PKG + "WifiLogger"));
        settle();

        assertNull(plugin("WifiLogger"));
        assertFalse(wifi.isRunning());
        assertNotNull(plugin("PositionLogger"));

        service.enablePlugins(Collections.singletonList(PKG + "WifiLogger"));
        settle();
        WifiLogger again = plugin("WifiLogger");
        assertTrue(again != wifi && again.isRunning());
    }

    @Test
    public void droppingTheDatabaseRestartsThePluginsOnAnEmptyOne() throws Exception {
        WifiLogger wifi = plugin("WifiLogger");
        int[] updates = {0};
        service.setSignalEmitter(() -> updates[0]++);
        settle();
        scan("aa:aa:aa:aa:aa:01", "homenet");
        assertEquals(1, scanned());
        assertEquals("a logged scan signals an update", 1, updates[0]);

        service.disablePluginsAndDropDatabase(Collections.singletonList(PKG + "WifiLogger"));
        settle();

        WifiLogger again = plugin("WifiLogger");
        assertTrue("enabled again by the configuration file", again != wifi && again.isRunning());
        assertFalse(wifi.isRunning());
        assertEquals(0, scanned());
        scan("aa:aa:aa:aa:aa:01", "homenet");
        assertEquals(1, scanned());
    }

    private int scanned() throws Exception {
        WIFIAccessPointsQueryImpl query = plugin("WIFIAccessPointsQueryImpl");
        return onDenali(() -> query.GetTopWifiAccessPointsByTimesScanned(DenaliContextEngineServiceConstants.AnyPOI,
                DenaliContextEngineServiceConstants.AnyTimeWindow, 5).results.length);
    }
}
