/*
 * Callbacks for found Bluetooth devices and for connection changes, each keyed by the device
 * address.
 */
package com.qualcomm.denali.contextEngineService.dataAbstraction;

public interface BluetoothListener {
    enum ConnectionState { CONNECTED, DISCONNECTED }

    void onDeviceFound(String address, String name, short rssi);

    void onConnectionStateChanged(ConnectionState state, String address);
}
