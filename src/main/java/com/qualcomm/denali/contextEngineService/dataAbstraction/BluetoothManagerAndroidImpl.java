/*
 * Bridges platform Bluetooth broadcasts to the registered BluetoothListeners. The constructor
 * registers a receiver for device-found and ACL connect and disconnect broadcasts, and release
 * unregisters it. createNewManager installs a new instance as the process-wide manager, which
 * releases any previous one. startScan only asks the adapter to begin discovery; found devices
 * reach listeners later, through the receiver.
 */
package com.qualcomm.denali.contextEngineService.dataAbstraction;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** The platform Bluetooth adapter: discovery, ACTION_FOUND and ACL connection broadcasts. */
public class BluetoothManagerAndroidImpl extends BluetoothManager {
    private final Context context;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Every filtered action carries a device, so an intent without one is dropped.
            if (device == null) return;
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // When the intent has no RSSI extra, listeners get Short.MIN_VALUE, and the name
                // may be null.
                short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                String name = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
                for (BluetoothListener l : listeners) l.onDeviceFound(device.getAddress(), name, rssi);
            } else {
                // Only the two ACL actions reach this branch, so anything but ACL_CONNECTED counts
                // as a disconnect.
                BluetoothListener.ConnectionState state = BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)
                        ? BluetoothListener.ConnectionState.CONNECTED : BluetoothListener.ConnectionState.DISCONNECTED;
                for (BluetoothListener l : listeners) l.onConnectionStateChanged(state, device.getAddress());
            }
        }
    };

    private BluetoothManagerAndroidImpl(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        context.registerReceiver(receiver, filter);
    }

    public static void createNewManager(Context context) {
        setManager(new BluetoothManagerAndroidImpl(context));
    }

    @Override
    public void startScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter, or with Bluetooth off, the request is ignored and no callbacks follow.
        if (adapter != null && adapter.isEnabled()) adapter.startDiscovery();
    }

    @Override
    protected void release() {
        context.unregisterReceiver(receiver);
    }
}
