/*
 * Callbacks for Wi-Fi scan results and for network-state changes, reduced to connected,
 * disconnected or other.
 */
package com.qualcomm.denali.contextEngineService.dataAbstraction;

import android.net.wifi.ScanResult;

import java.util.List;

public interface WifiListener {
    enum NetworkState { CONNECTED, DISCONNECTED, OTHER }

    void onNetworkStateChanged(NetworkState state, String bssid);

    void onScanResultsAvailable(List<ScanResult> results);
}
