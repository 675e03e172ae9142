// What a user and the device do to the app hosted by EngineHost: touches, menus, dialog buttons,
// answers of started activities, location fixes, sensor readings, Wi-Fi, Bluetooth and BLE advertisements;
// used by the start runner's "@" lines and by tests.
package enginehost;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lt.quabetor.android.korstogsbyen_kalundborg.R;

import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

public class Input
{
	private final EngineHost h;
	private Menu iMenu = null;

	public Input(EngineHost aHost)
	{
		h = aHost;
	}

	public List<String> run(String aLine)
	{
		final String[] a = aLine.split(" ");
		switch (a[0])
		{
			case "@menu":
				synchronized (ShadowESVGThread.class)
				{
					ShadowESVGThread.menus.put(a[1], a.length > 2 ? a[2] : "");
				}
				return Collections.emptyList();
			case "@wait":
			{
				int from = ShadowESVGThread.fromApp.size();
				h.pass(Long.parseLong(a[1]));
				return ShadowESVGThread.sentSince(from);
			}
			case "@tap":
				return h.input(() -> { touch(MotionEvent.ACTION_DOWN, i(a[1]), i(a[2])); touch(MotionEvent.ACTION_UP, i(a[1]), i(a[2])); });
			case "@drag":
				return h.input(() -> drag(i(a[1]), i(a[2]), i(a[3]), i(a[4])));
			case "@menu-open":
				return h.input(() -> { iMenu = new RoboMenu(h.app); h.app.onPrepareOptionsMenu(iMenu); print(iMenu, "  "); });
			case "@context":
				return h.input(() -> { iMenu = contextMenu(); print(iMenu, "  "); });
			case "@choose":
				return h.input(() -> choose(i(a[1])));
			case "@dialog":
				return h.input(() -> dialog(a[1].equals("ok"), a.length > 2 ? aLine.substring(aLine.indexOf(a[2])) : null));
			case "@result":
				return h.input(() -> result(a[1].equals("ok"), a.length > 2 ? a[2] : null));
			case "@location":
				// The GPS's next fix: it reports once a second.
				return h.input(() -> { h.pass(1000); location(Double.parseDouble(a[1]), Double.parseDouble(a[2])); });
			case "@gps":
				return h.input(() -> shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, a[1].equals("on")));
			case "@sensor":
				return h.input(() -> sensor(a[1].charAt(0), Float.parseFloat(a[2]), Float.parseFloat(a[3]), Float.parseFloat(a[4])));
			case "@wifi":
				return h.input(() -> wifi(Arrays.copyOfRange(a, 1, a.length)));
			case "@bt-found":
				return h.input(() -> bt(BluetoothDevice.ACTION_FOUND, a[1]));
			case "@bt-finished":
				return h.input(() -> bt(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null));
			case "@ble":
				return h.input(() -> advertise(a[1], i(a[2])));
			default:
				throw new IllegalArgumentException("Unknown line: " + aLine);
		}
	}

	private static int i(String s)
	{
		return Integer.parseInt(s);
	}

	private View control()
	{
		return h.app.findViewById(R.id.eSVGControl);
	}

	public void touch(int aAction, int x, int y)
	{
		long t = SystemClock.uptimeMillis();
		// Down time equals event time here, so every event, even a move or an up, claims to start
		// its own gesture, unlike Android, where each event of a gesture carries the time of its
		// down.
		MotionEvent e = MotionEvent.obtain(t, t, aAction, x, y, 0);
		control().dispatchTouchEvent(e);
		e.recycle();
	}

	public void drag(int x1, int y1, int x2, int y2)
	{
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		// A real touchscreen reports many moves along a drag; this sends just two, the integer
		// midpoint and the end, e.g. 0,0 to 5,9 moves through 2,4.
		touch(MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
		touch(MotionEvent.ACTION_MOVE, x2, y2);
		touch(MotionEvent.ACTION_UP, x2, y2);
	}

	/** The context menu as the activity builds it for the control (also for popup lists). */
	public Menu contextMenu()
	{
		final RoboMenu m = new RoboMenu(h.app);
		// Methods declared by ContextMenu itself, such as setHeaderTitle, do nothing and return
		// the proxy, so the header a real context menu shows is dropped; all other calls reach the
		// RoboMenu.
		ContextMenu cm = (ContextMenu) Proxy.newProxyInstance(ContextMenu.class.getClassLoader(), new Class<?>[] { ContextMenu.class },
				(p, meth, args) -> meth.getDeclaringClass() == ContextMenu.class ? p : meth.invoke(m, args));
		h.app.onCreateContextMenu(cm, control(), null);
		return m;
	}

	private void print(Menu aMenu, String aIndent)
	{
		for (int k = 0; k < aMenu.size(); k++)
		{
			MenuItem it = aMenu.getItem(k);
			System.out.println(aIndent + "menu item " + it.getItemId() + " '" + it.getTitle() + "'");
			if (it.hasSubMenu())
				print(it.getSubMenu(), aIndent + "  ");
		}
	}

	public void choose(int aId)
	{
		MenuItem it = find(iMenu, aId);
		if (it == null)
			throw new IllegalArgumentException("No menu item " + aId);
		h.app.onOptionsItemSelected(it);
	}

	private static MenuItem find(Menu aMenu, int aId)
	{
		for (int k = 0; k < aMenu.size(); k++)
		{
			MenuItem it = aMenu.getItem(k);
			if (it.getItemId() == aId && !it.hasSubMenu())
				return it;
			MenuItem sub = it.hasSubMenu() ? find(it.getSubMenu(), aId) : null;
			if (sub != null)
				return sub;
		}
		return null;
	}

	/** Fills the dialog's edit fields with aText ('|' between two fields) and presses ok or cancel. */
	public void dialog(boolean aOk, String aText)
	{
		Dialog d = ShadowDialog.getLatestDialog();
		if (d instanceof DatePickerDialog && aText != null)
		{
			String[] p = aText.split("-");
			((DatePickerDialog) d).updateDate(i(p[2]), i(p[1]) - 1, i(p[0]));
		}
		else if (aText != null)
		{
			List<EditText> fields = new ArrayList<EditText>();
			collect(d.getWindow().getDecorView(), fields);
			String[] v = aText.split("\\|");
			for (int k = 0; k < v.length && k < fields.size(); k++)
				fields.get(k).setText(v[k]);
		}
		((AlertDialog) d).getButton(aOk ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
	}

	private static void collect(View v, List<EditText> out)
	{
		if (v instanceof EditText)
			out.add((EditText) v);
		else if (v instanceof ViewGroup)
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++)
				collect(((ViewGroup) v).getChildAt(k), out);
	}

	private LocationManager locationManager()
	{
		return (LocationManager) h.app.getSystemService(Context.LOCATION_SERVICE);
	}

	/** A GPS fix at aLat, aLon. */
	public void location(double aLat, double aLon)
	{
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(aLat);
		l.setLongitude(aLon);
		// Every fix has a fixed 5 m accuracy and no altitude, speed or bearing.
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager()).simulateLocation(l);
	}

	/** A reading of the accelerometer (a), magnetic field (m) or orientation (o) sensor. */
	public void sensor(char aType, float x, float y, float z)
	{
		// Any letter other than a or m selects the orientation sensor.
		int type = aType == 'a' ? Sensor.TYPE_ACCELEROMETER : aType == 'm' ? Sensor.TYPE_MAGNETIC_FIELD : Sensor.TYPE_ORIENTATION;
		SensorManager sm = (SensorManager) h.app.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sm.getDefaultSensor(type);
		SensorEvent e = SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { x, y, z }).setTimestamp(SystemClock.elapsedRealtimeNanos()).build();
		shadowOf(sm).sendSensorEventToListeners(e, sensor);
	}

	/** A Wi-Fi scan finds the networks BSSID,level,frequency given. */
	public void wifi(String[] aNets)
	{
		List<android.net.wifi.ScanResult> list = new ArrayList<android.net.wifi.ScanResult>();
		for (String n : aNets)
		{
			String[] f = n.split(",");
			android.net.wifi.ScanResult r = new android.net.wifi.ScanResult();
			r.SSID = ""; // as a device gives a hidden network
			r.BSSID = f[0];
			r.level = i(f[1]);
			r.frequency = i(f[2]);
			list.add(r);
		}
		shadowOf((WifiManager) h.app.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setScanResults(list);
		h.app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
	}

	/** Bluetooth discovery finds the device aMac, or ends. */
	public void bt(String aAction, String aMac)
	{
		Intent i = new Intent(aAction);
		if (aMac != null)
			i.putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(aMac));
		h.app.sendBroadcast(i);
	}

	/** The on-air record of a beacon's payload (hex): 16-bit service id FEFD, then manufacturer data of company 140. */
	public static byte[] advertisement(String aPayloadHex)
	{
		byte[] payload = new byte[aPayloadHex.length() / 2];
		for (int k = 0; k < payload.length; k++)
			payload[k] = (byte) Integer.parseInt(aPayloadHex.substring(2 * k, 2 * k + 2), 16);
		byte[] record = new byte[8 + payload.length];
		System.arraycopy(new byte[] { 3, 3, (byte) 0xFE, (byte) 0xFD, (byte) (payload.length + 3), (byte) 0xFF, (byte) 140, 0 }, 0, record, 0, 8);
		System.arraycopy(payload, 0, record, 8, payload.length);
		return record;
	}

	/** The radio receives the beacon's advertisement at aRssi and hands it to each running LE scan whose filters it matches. */
	public static void advertise(String aPayloadHex, int aRssi)
	{
		ScanRecord record;
		try
		{
			Method parse = ScanRecord.class.getDeclaredMethod("parseFromBytes", byte[].class);
			record = (ScanRecord) parse.invoke(null, advertisement(aPayloadHex));
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Every advertisement comes from the same device address, whatever beacon payload it
		// carries.
		ScanResult result = new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), record, aRssi, SystemClock.elapsedRealtimeNanos());
		// A callback scans once: the radio refuses a second start with the same callback.
		Set<ScanCallback> delivered = new HashSet<ScanCallback>();
		for (ShadowBluetoothLeScanner.ScanParams scan : shadowOf(adapter.getBluetoothLeScanner()).getActiveScans())
		{
			List<ScanFilter> filters = scan.scanFilters();
			boolean match = filters == null || filters.isEmpty();
			for (int k = 0; !match && k < filters.size(); k++)
				match = filters.get(k).matches(result);
			if (match && scan.scanCallback() != null && delivered.add(scan.scanCallback()))
				scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
		}
	}

	/** The activity started for a result answers: ok (with extra key=value) or cancel. */
	public void result(boolean aOk, String aExtra)
	{
		ShadowActivity sa = shadowOf(h.app);
		ShadowActivity.IntentForResult r = sa.getNextStartedActivityForResult();
		if (r == null)
			throw new IllegalStateException("No activity was started for a result");
		Intent data = new Intent();
		if (aExtra != null)
		{
			String[] kv = aExtra.split("=", 2);
			if (kv[0].equals("data"))
				data.setData(android.net.Uri.parse(kv[1]));
			else
				data.putExtra(kv[0], kv[1]);
		}
		sa.receiveResult(r.intent, aOk ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
	}
}
