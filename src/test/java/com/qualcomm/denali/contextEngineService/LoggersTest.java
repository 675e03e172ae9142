/*
 * Checks what the logger plugins write into the engine's SQLite database named "Denali", plus the
 * charge-time arithmetic in ChargingStateQueryServiceHelper. rows() runs a query on the engine
 * thread and writes each row as comma-separated columns ending in ';', so the assertions compare
 * whole strings. Platform events come from broadcasts, which idleMain delivers. The charge-time
 * tests call the helper's static methods directly on hand-made histories, while the last tests
 * cover location listener removal and the contacts plugin's retry.
 */
package com.qualcomm.denali.contextEngineService;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.NetworkInfo;
import android.provider.CallLog;

import com.qualcomm.denali.contextEngineService.ChargingStatePluginImpl.ChargingStateQueryServiceHelper;
import com.qualcomm.denali.contextEngineService.dataAbstraction.LocationListener;
import com.qualcomm.denali.contextEngineService.dataAbstraction.LocationManagerAndroidImpl;
import com.qualcomm.denali.cxsinterface.DenaliTimeWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class LoggersTest extends DenaliTestBase {

    private String rows(String sql) throws Exception {
        return onDenali(() -> {
            // Opened read-only on the engine thread, so the read comes after writes already queued
            // there.
            SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("Denali").getPath(), null,
                    SQLiteDatabase.OPEN_READONLY);
            StringBuilder out = new StringBuilder();
            Cursor c = db.rawQuery(sql, null);
            while (c.moveToNext()) {
                // No comma before the first column; for example, one row of 1 and -61 gives
                // "1,-61;".
                for (int i = 0; i < c.getColumnCount(); i++) out.append(i == 0 ? "" : ",").append(c.getString(i));
                out.append(';');
            }
            c.close();
            db.close();
            return out.toString();
        });
    }

    @Test
    public void bluetoothSightingsAndConnectionsAreLogged() throws Exception {
        BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // A found device with name "headset" and RSSI -61, passed as a short.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, headset)
                .putExtra(BluetoothDevice.EXTRA_NAME, "headset").putExtra(BluetoothDevice.EXTRA_RSSI, (short) -61));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
        // Delivers all three broadcasts before the tables are read.
        idleMain();

        // One device row, with rowid 1.
        assertEquals("1,00:11:22:33:44:55,headset;", rows("SELECT rowid, address, name FROM BluetoothInfoTable"));
        // The scan row points at info row 1 and keeps the RSSI.
        assertEquals("1,-61;", rows("SELECT infoRow, scanLevel FROM BluetoothScanTable"));
        // The connect and disconnect pair up into one connection row whose end is not before its
        // start.
        assertEquals("1;", rows("SELECT infoRow FROM BluetoothConnectionTable WHERE connectionEnd >= connectionStart"));
    }

    @Test
    public void chargingChangesAreLoggedAndGiveChargeTime() throws Exception {
        // Sends plugged states 0, 2, 2, 0; the repeated 2 is not logged, so only changes are
        // stored.
        for (int plugged : new int[] {0, 2, 2, 0}) {
            app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("plugged", plugged));
        }
        idleMain();
        assertEquals("0;2;0;", rows("SELECT state FROM ChargingStateTable ORDER BY rowid"));

        // Window 1000 to 2000. State 1 runs 1300 to 1500, which is 200 s, and state 2 runs 1800 to
        // 2000, another 200 s. State 0 from 1500 to 1800 is not counted. The expected total of 400
        // also means the state before 1300 does not count as charging. Observed time spans the
        // whole window, 1000 s.
        Vector<ChargingStateQueryServiceHelper.ChargeEvent> history = history(new int[][] {{1, 1300}, {0, 1500}, {2, 1800}});
        ChargingStateQueryServiceHelper.ChargeTime time = ChargingStateQueryServiceHelper.CalculateChargeTime(history,
                ChargingStateQueryServiceHelper.GetInitialChargeState(history, 1000),
                new ChargingStateQueryServiceHelper.TimeInterval(1000, 2000));
        assertEquals(200 + 200, time.nChargingSeconds);
        assertEquals(1000, time.nObservedSeconds);
    }

    @Test
    public void aWeeklyWindowPastTheRecordedChargesIsObservedOnlyUpToTheirEnd() {
        int sunday = 259200; // Sunday 00:00 UTC
        // Charging state 1 at Sunday 00:00 and state 0 two hours later, 7200 s.
        Vector<ChargingStateQueryServiceHelper.ChargeEvent> history = history(new int[][] {{1, sunday}, {0, sunday + 7200}});
        ChargingStateQueryServiceHelper.ChargeTime time = ChargingStateQueryServiceHelper.CalculateChargeTimeDuringTimeWindow(
                history, ChargingStateQueryServiceHelper.GetObservedDataRange(history), new DenaliTimeWindow(0, 0, 4, 24));
        assertEquals(7200, time.nChargingSeconds);
        assertEquals(7200, time.nObservedSeconds);
    }

    private static Vector<ChargingStateQueryServiceHelper.ChargeEvent> history(int[][] stateAndTime) {
        Vector<ChargingStateQueryServiceHelper.ChargeEvent> history = new Vector<>();
        for (int[] e : stateAndTime) {
            ChargingStateQueryServiceHelper.ChargeEvent event = new ChargingStateQueryServiceHelper.ChargeEvent();
            event.nChargeState = e[0];
            event.nTimestamp = e[1];
            history.add(event);
        }
        return history;
    }

    @Test
    public void aNetworkStateWhileNoAccessPointIsTrackedIsNotLogged() throws Exception {
        // A CONNECTING state with no BSSID while no access point is tracked.
        network(NetworkInfo.State.CONNECTING, null);
        // No rows, so the event was not logged.
        assertEquals("", rows("SELECT infoRow FROM WifiConnectionTable"));
    }

    @Test
    public void aLocationListenerRequestedTwiceIsRemovedAtOnce() throws Exception {
        LocationManagerAndroidImpl locations = new LocationManagerAndroidImpl(app);
        int[] fixes = {0};
        LocationListener counter = location -> fixes[0]++;
        // The same listener is requested twice, and a single removal below is expected to stop all
        // of its updates.
        locations.requestUpdates(counter, 0);
        locations.requestUpdates(counter, 0);
        locations.removeUpdates(counter);
        fix(55.6761, 12.5683, System.currentTimeMillis());
        idleMain();
        // No fix may reach the removed listener.
        assertEquals(0, fixes[0]);
    }

    @Test
    public void contactsSyncWithoutAMessageStoreFailsAndIsRetried() throws Exception {
        // Registers a call_log provider whose /calls table has these four columns; no message
        // store provider is registered.
        ShadowContentResolver.registerProviderInternal("call_log", new TableProvider().table("/calls",
                new String[] {CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.TYPE, CallLog.Calls.DURATION}));
        ContactsPluginImpl contacts = plugin("ContactsPluginImpl");
        // Stop, setConfig, start and process run as one engine-thread step, so process runs with
        // the new settings.
        long next = onDenali(() -> {
            contacts.stop();
            contacts.setConfig(new String[][] {{"computeRunTime", "-1"}});
            contacts.start();
            return contacts.process();
        });
        // Expects the next run 120000 ms (two minutes) from now, within 5000 ms, which is the
        // retry delay after the failed sync.
        assertEquals("retried after computeRetryIntervalMS", System.currentTimeMillis() + 120000, next, 5000);
    }
}
