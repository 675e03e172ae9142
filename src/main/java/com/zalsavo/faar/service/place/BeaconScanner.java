package com.zalsavo.faar.service.place;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

/**
 * Scans for Bluetooth LE beacons and hands the address of each one seen to the sighting listener.
 * Without Bluetooth, or while it is off, nothing is scanned.
 */
public class BeaconScanner {
	public interface SightingListener {
		void onBeaconSeen(String address);
	}

	private final Context context;
	private ScanCallback scan;

	public BeaconScanner(Context context) {
		this.context = context;
	}

	public final synchronized void start(final SightingListener listener) {
		BluetoothLeScanner scanner = scanner();
		if (scan == null && scanner != null) {
			scan = new ScanCallback() {
				@Override
				public void onScanResult(int callbackType, ScanResult result) {
					listener.onBeaconSeen(result.getDevice().getAddress());
				}
			};
			try {
				scanner.startScan(scan);
			} catch (SecurityException e) {
				scan = null;
			}
		}
	}

	public final synchronized void stop() {
		BluetoothLeScanner scanner = scanner();
		if (scan != null && scanner != null) {
			try {
				scanner.stopScan(scan);
			} catch (SecurityException e) {
				// the scan ended with the permission
			}
		}
		scan = null;
	}

	private BluetoothLeScanner scanner() {
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
		return adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
	}
}
