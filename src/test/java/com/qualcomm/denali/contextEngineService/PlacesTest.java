/*
 * Feeds three days of half-hourly fixes to the Denali engine, runs the inference plugin, and
 * checks what the places, Wi-Fi and contacts query plugins answer. Every test starts with
 * liveThreeDays. That call sets the shared start time and runs a hook while the device is still at
 * home, so battery, scan and network events land there. Rows timed from start can only be built
 * after that call.
 */
package com.qualcomm.denali.contextEngineService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.NetworkInfo;
import android.provider.CallLog;

import com.qualcomm.denali.cxsinterface.ContactsQueryResult;
import com.qualcomm.denali.cxsinterface.DenaliContextEngineServiceConstants;
import com.qualcomm.denali.cxsinterface.DenaliLocation;
import com.qualcomm.denali.cxsinterface.PointOfInterestInfo;
import com.qualcomm.denali.cxsinterface.PointsOfInterestQueryResult;
import com.qualcomm.denali.cxsinterface.WifiAccessPointsQueryResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Three days between home (15 h a day) and work (9 h a day), a fix each half hour, Wi-Fi scans and
 * calls at each: the engine's places and the queries over them.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest extends DenaliTestBase {
    static final double[] HOME = {55.6761, 12.5683}, WORK = {55.7000, 12.6000};
    static final long HOUR = 3600000L;
    static final DenaliLocation HOME_POI = new DenaliLocation(HOME[0], HOME[1]);
    static final DenaliLocation WORK_POI = new DenaliLocation(WORK[0], WORK[1]);
    /**
     * Set by liveThreeDays to 72 hours before its own now; it stays 0 until then.
     */
    long start;

    /** Fixes from three days ago until now; hours 0-9 of each day at work, the rest at home. */
    private void liveThreeDays(Runnable whileHomeNow) throws Exception {
        long now = System.currentTimeMillis();
        start = now - 72 * HOUR;
        int n = 0;
        // Half-hour steps up to half an hour before now give 144 fixes. The last, at hour 71.5, is
        // hour 23 of day three and so at home.
        for (long t = start; t <= now - HOUR / 2; t += HOUR / 2, n++) {
            // Integer division keeps whole hours, so hours 0 to 8 of each day are at WORK: 18
            // fixes a day, 54 in all, leaving 90 at home.
            double[] spot = (t - start) / HOUR % 24 < 9 ? WORK : HOME;
            // n % 3 - 1 cycles through -1, 0, 1, scattering fixes by at most 0.0003 degrees,
            // inside the 0.0005 tolerance the centroid checks use.
            double jitter = (n % 3 - 1) * 0.0003;
            fix(spot[0] + jitter, spot[1] - jitter, t);
        }
        // The hook runs after the history and before the closing home fix. That fix reads the
        // clock again, so it falls after any time the hook spent, and inference runs only once
        // everything is in.
        whileHomeNow.run();
        fix(HOME[0], HOME[1], System.currentTimeMillis());
        VUInferenceEngine engine = plugin("VUInferenceEngine");
        onDenali(engine::Run);
    }

    @Test
    public void fixesAtTwoSpotsBecomeTwoPlacesWithVisitsAndChargeTime() throws Exception {
        liveThreeDays(() -> {
            // A non-zero plugged extra reports a connected charger while at home; idleMain lets
            // the main looper deliver it.
            app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("plugged", 2));
            idleMain();
            try {
                // Lets just over a second of wall-clock time pass on charge before the closing
                // fix.
                Thread.sleep(1100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        PointsOfInterestQueryImpl poi = plugin("PointsOfInterestQueryImpl");

        // Argument 3 returns both places, most points first: home with 90 + 1 = 91 fixes, then
        // work with 54.
        PointsOfInterestQueryResult top = onDenali(() -> poi.GetTopPointsOfInterest(
                DenaliContextEngineServiceConstants.AnyTimeWindow, 0, 3, -1));
        assertEquals(2, top.results.length);
        assertEquals(91, top.results[0].numPoints);
        assertEquals(HOME[0], top.results[0].Centroid.dLatitude, 0.0005);
        assertEquals(54, top.results[1].numPoints);
        assertEquals(WORK[1], top.results[1].Centroid.dLongitude, 0.0005);
        assertEquals(1, top.nConfidence);

        // Argument 1 returns only home, where the charger was plugged; argument 2 puts work first.
        PointsOfInterestQueryResult charged = onDenali(() -> poi.GetTopPointsOfInterest(
                DenaliContextEngineServiceConstants.AnyTimeWindow, 0, 1, -1));
        assertEquals(1, charged.results.length);
        assertEquals(top.results[0].id, charged.results[0].id);
        PointsOfInterestQueryResult neverCharged = onDenali(() -> poi.GetTopPointsOfInterest(
                DenaliContextEngineServiceConstants.AnyTimeWindow, 0, 2, -1));
        assertEquals(top.results[1].id, neverCharged.results[0].id);

        // Each day's work fixes run from hour 0 to hour 8.5, so each of the three visits spans 8.5
        // h, counted in seconds.
        PointOfInterestInfo.PointOfInterestVisit[] visits = onDenali(() -> poi.getPointOfInterestVisits(top.results[1].id));
        assertEquals(3, visits.length);
        for (PointOfInterestInfo.PointOfInterestVisit v : visits) {
            assertEquals(8.5 * 3600, v.endTime - v.startTime, 0);
        }
        PointOfInterestInfo home = onDenali(() -> poi.GetPointOfInterestDetails(HOME_POI));
        assertEquals(91, home.nNumPoints);
        // A point several kilometres from both places answers status 2 instead of details.
        assertEquals(2, onDenali(() -> poi.GetPointOfInterestDetails(new DenaliLocation(55.6, 12.5))).nStatus);
    }

    @Test
    public void accessPointsScannedAtAPlaceAreAnswered() throws Exception {
        liveThreeDays(() -> {
            // Address 01 is in both scans and 02 in one, so the home counts are 2 and 1.
            // Connecting to 02 and then disconnecting leaves one connection, to neighbour.
            scan("aa:aa:aa:aa:aa:01", "homenet", "aa:aa:aa:aa:aa:02", "neighbour");
            scan("aa:aa:aa:aa:aa:01", "homenet");
            network(NetworkInfo.State.CONNECTED, "aa:aa:aa:aa:aa:02");
            network(NetworkInfo.State.DISCONNECTED, null);
        });
        WIFIAccessPointsQueryImpl query = plugin("WIFIAccessPointsQueryImpl");

        WifiAccessPointsQueryResult home = onDenali(() -> query.GetTopWifiAccessPointsByTimesScanned(
                HOME_POI, DenaliContextEngineServiceConstants.AnyTimeWindow, 5));
        assertEquals(2, home.results.length);
        assertEquals("aa:aa:aa:aa:aa:01", home.results[0].address);
        assertEquals("homenet", home.results[0].SSID);
        assertEquals(2, home.results[0].count);
        assertEquals(1, home.results[1].count);
        // Work, a known place with no scans, answers an empty array, while the unknown point (1,
        // 1) answers null.
        assertEquals(0, onDenali(() -> query.GetTopWifiAccessPointsByTimesScanned(
                WORK_POI, DenaliContextEngineServiceConstants.AnyTimeWindow, 5)).results.length);
        WifiAccessPointsQueryResult connected = onDenali(() -> query.GetTopWifiAccessPointsByTimesConnected(
                HOME_POI, DenaliContextEngineServiceConstants.AnyTimeWindow, 5));
        assertEquals(1, connected.results.length);
        assertEquals("neighbour", connected.results[0].SSID);
        assertNull(onDenali(() -> query.GetTopWifiAccessPointsByTimesScanned(
                new DenaliLocation(1, 1), DenaliContextEngineServiceConstants.AnyTimeWindow, 5)));
    }

    @Test
    public void callsAtAPlaceAreAnsweredByTheContactQueries() throws Exception {
        liveThreeDays(() -> { });
        String[] callCols = {CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.TYPE, CallLog.Calls.DURATION};
        // The three spellings of 1111 0001 all match contact 7's +4511110001. Their hours 12, 36
        // and 60 are hour 12 of each day, so at home, while the 2222 0002 calls at hours 3 and 27
        // fall at work.
        ShadowContentResolver.registerProviderInternal("call_log", new TableProvider().table("/calls", callCols,
                call("+45 1111 0001", 12, CallLog.Calls.INCOMING_TYPE), call("+45-1111-0001", 36, CallLog.Calls.OUTGOING_TYPE),
                call("4511110001", 60, CallLog.Calls.MISSED_TYPE), call("2222 0002", 3, CallLog.Calls.INCOMING_TYPE),
                call("2222 0002", 27, CallLog.Calls.OUTGOING_TYPE)));
        String[] smsCols = {"_id", "address", "date"};
        // The inbox has no rows; the one sent message, at hour 4, is at work.
        ShadowContentResolver.registerProviderInternal("sms", new TableProvider().table("/inbox", smsCols)
                .table("/sent", smsCols, new Object[] {1, "22220002", start + 4 * HOUR}));
        ShadowContentResolver.registerProviderInternal("com.android.contacts", new TableProvider().table("/data",
                new String[] {"contact_id", "lookup", "data1"},
                new Object[] {7, "home-friend", "+4511110001"}, new Object[] {9, "colleague", "22220002"}));

        ContactsPluginImpl contacts = plugin("ContactsPluginImpl");
        // The plugin is stopped, reconfigured and restarted so that process runs with the new
        // computeRunTime setting.
        onDenali(() -> {
            contacts.stop();
            contacts.setConfig(new String[][] {{"computeRunTime", "-1"}});
            contacts.start();
            return contacts.process();
        });

        // Filter 7 counts all three home calls of contact 7; filter 1 keeps only one of them.
        ContactsQueryResult atHome = onDenali(() -> contacts.get_contactsQueryService()
                .GetTopContactsByNumberOfCalls(7, HOME_POI, DenaliContextEngineServiceConstants.AnyTimeWindow, 5));
        assertEquals(0, atHome.nStatus);
        assertEquals(1, atHome.nConfidence);
        assertEquals(1, atHome.results.length);
        assertEquals(7, atHome.results[0].nContactId);
        assertEquals(3, atHome.results[0].nNumInteractions);
        ContactsQueryResult incomingAtHome = onDenali(() -> contacts.get_contactsQueryService()
                .GetTopContactsByNumberOfCalls(1, HOME_POI, DenaliContextEngineServiceConstants.AnyTimeWindow, 5));
        assertEquals(1, incomingAtHome.results[0].nNumInteractions);

        // Two calls and one sent message make 3 work interactions, reported under the digits-only
        // number.
        ContactsQueryResult atWork = onDenali(() -> contacts.get_phoneNumbersQueryService()
                .GetTopPhoneNumbersByNumberOfInteractions(WORK_POI, DenaliContextEngineServiceConstants.AnyTimeWindow, 5));
        assertEquals(1, atWork.results.length);
        assertEquals("22220002", atWork.results[0].phoneNumber);
        assertEquals(3, atWork.results[0].nNumInteractions);
        // The unknown point (1, 1) answers status 3 to the message query.
        assertEquals(3, onDenali(() -> contacts.get_contactsQueryService().GetTopContactsByNumberOfMessages(
                0x18, new DenaliLocation(1, 1), DenaliContextEngineServiceConstants.AnyTimeWindow, 5)).nStatus);
    }

    /**
     * Reads start, so it is only meaningful after liveThreeDays; every call lasts 60 seconds.
     */
    private Object[] call(String number, int hoursAfterStart, int type) {
        return new Object[] {number, start + hoursAfterStart * HOUR, type, 60};
    }
}
