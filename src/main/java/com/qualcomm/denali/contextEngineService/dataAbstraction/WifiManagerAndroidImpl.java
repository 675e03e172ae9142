/*
 * Bridges platform Wi-Fi broadcasts to the registered WifiListeners. The constructor looks up the
 * system Wi-Fi service and registers a receiver for scan-results and network-state broadcasts, and
 * release unregisters it. createNewManager installs a new instance as the process-wide manager,
 * which releases any previous one. startScan only requests a scan; results reach listeners when
 * the broadcast arrives.
 */
package com.qualcomm.denali.contextEngineService.dataAbstraction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;

/** The platform Wi-Fi service and its scan-results and network-state broadcasts. */
public class WifiManagerAndroidImpl extends WifiManager {
    private final Context context;
    private final android.net.wifi.WifiManager wifi;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                // The broadcast carries no results, so they are fetched from the service, once per
                // listener.
                for (WifiListener l : listeners) l.onScanResultsAvailable(wifi.getScanResults());
                return;
            }
            NetworkInfo info = intent.getParcelableExtra(android.net.wifi.WifiManager.EXTRA_NETWORK_INFO);
            if (info == null) return;
            // A connected network wins; of the other platform states only DISCONNECTED maps to
            // DISCONNECTED, and every remaining state becomes OTHER.
            WifiListener.NetworkState state = info.isConnected() ? WifiListener.NetworkState.CONNECTED
                    : info.getState() == NetworkInfo.State.DISCONNECTED ? WifiListener.NetworkState.DISCONNECTED
                    : WifiListener.NetworkState.OTHER;
            // The BSSID extra may be missing, in which case listeners receive null.
            String bssid = intent.getStringExtra(android.net.wifi.WifiManager.EXTRA_BSSID);
            for (WifiListener l : listeners) l.onNetworkStateChanged(state, bssid);
        }
    };

    private WifiManagerAndroidImpl(Context context) {
        this.context = context;
        wifi = (android.net.wifi.WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        IntentFilter filter = new IntentFilter(android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION);
        context.registerReceiver(receiver, filter);
    }

    public static void createNewManager(Context context) {
        setManager(new WifiManagerAndroidImpl(context));
    }

    @Override
    public void startScan() {
        wifi.startScan();
    }

    @Override
    protected void release() {
        context.unregisterReceiver(receiver);
    }
}
