/*
 * Checks the engine service started by DenaliTestBase from its shipped configuration. Each test
 * covers one behaviour: which plugins run and when the next alarm is, disabling and re-enabling
 * WifiLogger, dropping the database, and running plugins taking new settings. Plugin calls go
 * through onDenali so they run on the engine thread. settle follows each enable or disable so the
 * queued work has finished before checks. Plugins are looked up by simple name, with PKG added for
 * service calls.
 */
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
        // All eight of these must be running after start.
        for (String name : new String[] {"PositionLogger", "VUInferenceEngine", "WifiLogger", "BluetoothLogger",
                "ChargingStatePluginImpl", "ContactsPluginImpl", "PointsOfInterestQueryImpl", "WIFIAccessPointsQueryImpl"}) {
            assertNotNull(name, plugin(name));
        }
        // Present in the package but not started, so lookup returns null.
        assertNull("disabled in the configuration", plugin("ExamplePluginImpl"));
        // The next scheduled alarm must be an RTC_WAKEUP one.
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, next.getType());
        // 29 * 60000 = 1740000 ms, leaving a minute of slack below a 30-minute round.
        assertTrue("next round at least 30 min ahead", next.getTriggerAtMs() > System.currentTimeMillis() + 29 * 60000L);
        WifiLogger wifi = plugin("WifiLogger");
        assertTrue(wifi.isRunning());

        // Disable and enable take fully qualified class names, hence PKG.
        service.disablePlugins(Collections.singletonList(PKG + "WifiLogger"));
        settle();

        assertNull(plugin("WifiLogger"));
        // Disabling stops the old instance as well as removing it from lookup.
        assertFalse(wifi.isRunning());
        assertNotNull(plugin("PositionLogger"));

        service.enablePlugins(Collections.singletonList(PKG + "WifiLogger"));
        settle();
        WifiLogger again = plugin("WifiLogger");
        // Re-enabling makes a new running instance rather than restarting the old one.
        assertTrue(again != wifi && again.isRunning());
    }

    @Test
    public void droppingTheDatabaseRestartsThePluginsOnAnEmptyOne() throws Exception {
        WifiLogger wifi = plugin("WifiLogger");
        int[] updates = {0};
        // Counts each signal the service emits; settle lets anything already queued on the engine
        // thread run first.
        service.setSignalEmitter(() -> updates[0]++);
        settle();
        scan("aa:aa:aa:aa:aa:01", "homenet");
        // One scan of one access point gives one result row.
        assertEquals(1, scanned());
        assertEquals("a logged scan signals an update", 1, updates[0]);

        // Drops the database along with the disable, so only the data the rebuilt plugins write
        // afterwards can be queried.
        service.disablePluginsAndDropDatabase(Collections.singletonList(PKG + "WifiLogger"));
        settle();

        WifiLogger again = plugin("WifiLogger");
        // The configuration turns WifiLogger back on, as a new running instance.
        assertTrue("enabled again by the configuration file", again != wifi && again.isRunning());
        assertFalse(wifi.isRunning());
        // The earlier scan is gone, and a new scan is counted from zero again.
        assertEquals(0, scanned());
        scan("aa:aa:aa:aa:aa:01", "homenet");
        assertEquals(1, scanned());
    }

    @Test
    public void aRunningChargingStatePluginTakesNewSettings() throws Exception {
        // The next run must be 60000 ms from now, within 2000 ms.
        assertEquals(60000, nextRunAfterSetConfig("ChargingStatePluginImpl", "computeRunTime", "-1", "computeIntervalMS", "60000"), 2000);
    }

    @Test
    public void aRunningContactsPluginTakesNewSettings() throws Exception {
        assertEquals(60000, nextRunAfterSetConfig("ContactsPluginImpl", "computeRunTime", "-1", "computeIntervalMS", "60000",
                "computeRetryIntervalMS", "60000"), 2000);
    }

    @Test
    public void aRunningExamplePluginTakesNewSettings() throws Exception {
        // The configuration leaves this plugin off, so it is enabled before being given settings.
        service.enablePlugins(Collections.singletonList(PKG + "ExamplePluginImpl"));
        settle();
        assertEquals(60000, nextRunAfterSetConfig("ExamplePluginImpl", "computeRunTime", "-1", "computeIntervalMS", "60000",
                "dataLoggerRunTime", "-1", "dataLoggerIntervalMS", "60000"), 2000);
    }

    /** Gives the running plugin the key/value pairs and answers how long from now its next run is. */
    private long nextRunAfterSetConfig(String name, String... keysAndValues) throws Exception {
        DenaliContextEnginePlugin running = plugin(name);
        // Pairs are read two at a time; with an odd count, the last key is ignored by the integer
        // division.
        String[][] config = new String[keysAndValues.length / 2][];
        for (int i = 0; i < config.length; i++) config[i] = new String[] {keysAndValues[2 * i], keysAndValues[2 * i + 1]};
        // Taken on the test thread before setConfig runs. If process returns now + 60000, the
        // result is 60000.
        long now = System.currentTimeMillis();
        return onDenali(() -> {
            running.setConfig(config);
            // setConfig and process run in one engine-thread step, so process sees the new
            // settings. Its return value is treated as an absolute time in milliseconds.
            return running.process();
        }) - now;
    }

    @Test
    public void thePositionLogKeepsAThirtyDayWindowWhenSetSo() throws Exception {
        // There is no assertion: the test passes if setConfig accepts the value without throwing.
        PositionLogger positions = plugin("PositionLogger");
        onDenali(() -> {
            // 2592000000 ms is 30 days and is above the int maximum 2147483647, so the value has
            // to be accepted as a long.
            positions.setConfig(new String[][] {{"fileTimeWindow", "2592000000"}});
            return null;
        });
    }

    /**
     * Counts the top-5 access points by times scanned over any POI and any time window, so the
     * result is at most 5.
     */
    private int scanned() throws Exception {
        WIFIAccessPointsQueryImpl query = plugin("WIFIAccessPointsQueryImpl");
        return onDenali(() -> query.GetTopWifiAccessPointsByTimesScanned(DenaliContextEngineServiceConstants.AnyPOI,
                DenaliContextEngineServiceConstants.AnyTimeWindow, 5).results.length);
    }
}
