/*
 * Reports whether a network is connected, and runs an action each time a connectivity broadcast
 * arrives while the device is connected. onNetworkAvailable and stop share the single receiver
 * field under the object's lock.
 */
package com.ralrelix.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Device state that scheduled work depends on: whether a network is up. A runnable given to
 * onNetworkAvailable runs each time connectivity comes back, until stop().
 */
public class LocationUtil {
    private final Context context;
    private BroadcastReceiver receiver;

    public LocationUtil(Context context) {
        // The application context lives as long as the process, so a receiver registered on it is
        // not bound to an activity's lifetime.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the case with no active network both read as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public synchronized void onNetworkAvailable(final Runnable action) {
        // Unregistering first keeps at most one receiver registered, so a second call replaces the
        // earlier action.
        stop();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // The broadcast also fires when the connection drops, so the action runs only if a
                // network is connected when the broadcast is delivered.
                if (isOnline()) {
                    action.run();
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public synchronized void stop() {
        // Calling stop twice, or before any registration, does nothing.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
