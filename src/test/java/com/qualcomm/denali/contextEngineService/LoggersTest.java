package com.qualcomm.denali.contextEngineService;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qualcomm.denali.contextEngineService.ChargingStatePluginImpl.ChargingStateQueryServiceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class LoggersTest extends DenaliTestBase {

    private String rows(String sql) throws Exception {
        return onDenali(() -> {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("Denali").getPath(), null,
                    SQLiteDatabase.OPEN_READONLY);
            StringBuilder out = new StringBuilder();
            Cursor c = db.rawQuery(sql, null);
            while (c.moveToNext()) {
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
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, headset)
                .putExtra(BluetoothDevice.EXTRA_NAME, "headset").putExtra(BluetoothDevice.EXTRA_RSSI, (short) -61));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
        idleMain();

        assertEquals("1,00:11:22:33:44:55,headset;", rows("SELECT rowid, address, name FROM BluetoothInfoTable"));
        assertEquals("1,-61;", rows("SELECT infoRow, scanLevel FROM BluetoothScanTable"));
        assertEquals("1;", rows("SELECT infoRow FROM BluetoothConnectionTable WHERE connectionEnd >= connectionStart"));
    }

    @Test
    public void chargingChangesAreLoggedAndGiveChargeTime() throws Exception {
        for (int plugged : new int[] {0, 2, 2, 0}) {
            app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("plugged", plugged));
        }
        idleMain();
        assertEquals("0;2;0;", rows("SELECT state FROM ChargingStateTable ORDER BY rowid"));

        Vector<ChargingStateQueryServiceHelper.ChargeEvent> history = new Vector<>();
        for (int[] e : new int[][] {{1, 1300}, {0, 1500}, {2, 1800}}) {
            ChargingStateQueryServiceHelper.ChargeEvent event = new ChargingStateQueryServiceHelper.ChargeEvent();
            event.nChargeState = e[0];
            event.nTimestamp = e[1];
            history.add(event);
        }
        ChargingStateQueryServiceHelper.ChargeTime time = ChargingStateQueryServiceHelper.CalculateChargeTime(history,
                ChargingStateQueryServiceHelper.GetInitialChargeState(history, 1000),
                new ChargingStateQueryServiceHelper.TimeInterval(1000, 2000));
        assertEquals(200 + 200, time.nChargingSeconds);
        assertEquals(1000, time.nObservedSeconds);
    }
}
