package com.qualcomm.denali.contextEngineService;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
