/*
 * Checks that DenaliServiceConnector starts and binds the context engine service under the device
 * shadows. It also checks that a DenaliBridge built on the connector answers queries from the
 * bound service, and that the bridge returns null once the connector unbinds. The order of steps
 * matters: the main looper must run before the service is visible, and the engine thread must be
 * running before the bridge is queried.
 */
package com.zalsavo.gojira.denali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.fenrirel.denali.DenaliBridge;
import com.qualcomm.denali.contextEngineService.DenaliContextEngineService;
import com.qualcomm.denali.cxsinterface.DenaliContextEngineServiceConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import enginehost.ShadowDeviceContext;
import enginehost.ShadowDeviceService;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceContext.class, ShadowDeviceService.class})
public class DenaliServiceConnectorTest {

    @Test
    public void bindsTheEngineAndTheBridgeAnswersFromItsQueries() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DenaliServiceConnector connector = new DenaliServiceConnector(app);
        connector.startService(app);
        // Running the main looper delivers the queued service start and the connection callback;
        // before this, getService has nothing to return.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(DenaliContextEngineService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        DenaliContextEngineService service = ShadowDeviceContext.service(DenaliContextEngineService.class);
        assertSame(service, connector.getService());
        // A foreground notification shows that the started service put itself in the foreground.
        assertNotNull("a foreground service", shadowOf(service).getLastForegroundNotification());
        CountDownLatch started = new CountDownLatch(1);
        // The latch is counted down by a task on the engine's own thread, so waiting on it means
        // that thread is running before any query is made.
        service.runOnDenaliThread(started::countDown);
        started.await(20, TimeUnit.SECONDS);
        DenaliBridge bridge = new DenaliBridge(connector);
        assertNotNull(bridge.getPointsOfInterest());
        assertEquals(0, bridge.getWifiAccessPoints().GetTopWifiAccessPointsByTimesScanned(
                DenaliContextEngineServiceConstants.AnyPOI, DenaliContextEngineServiceConstants.AnyTimeWindow, 5).results.length);
        assertEquals(3, bridge.getContacts().GetTopContactsByNumberOfCalls(0x18,
                DenaliContextEngineServiceConstants.AnyPOI, DenaliContextEngineServiceConstants.AnyTimeWindow, 5).nStatus);

        connector.unbindService();
        // After unbinding, exactly one service connection is recorded as unbound, and the bridge
        // built earlier stops answering, returning null for phone numbers.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertNull(bridge.getPhoneNumbers());
        ShadowDeviceContext.shutdown();
    }
}
