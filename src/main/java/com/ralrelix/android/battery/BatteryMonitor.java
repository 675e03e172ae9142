/*
 * Tracks battery level and plug state from the battery-changed broadcast. start registers this
 * object as the receiver; because the broadcast is sticky, the current value it returns goes
 * straight into onReceive, so state and listeners are set at once. stop unregisters. Both methods
 * are synchronized and guarded by started, so repeated calls do nothing.
 */
package com.ralrelix.android.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Follows the sticky battery broadcast between start() and stop() and tells its listeners. */
public class BatteryMonitor extends BroadcastReceiver {
    private final Context context;
    private final List<BatteryListener> listeners = new CopyOnWriteArrayList<>();
    private volatile BatteryState state;
    private boolean started;

    public BatteryMonitor(Context context) {
        // Uses the application context when there is one, so the registration is not tied to a
        // shorter-lived context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public synchronized void start() {
        if (!started) {
            started = true;
            Intent sticky = context.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (sticky != null) {
                onReceive(context, sticky);
            }
        }
    }

    public synchronized void stop() {
        if (started) {
            started = false;
            context.unregisterReceiver(this);
        }
    }

    public void addListener(BatteryListener listener) {
        listeners.add(listener);
    }

    /** The last state seen, or null before the first broadcast. */
    public BatteryState getState() {
        return state;
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        // The level is scaled to percent, e.g. level 150 of scale 200 gives 75; a missing level or
        // a scale of zero or less gives -1. Any non-zero plug type counts as charging.
        state = new BatteryState(scale > 0 && level >= 0 ? level * 100 / scale : -1, plugged != 0);
        for (BatteryListener l : listeners) {
            l.onBatteryChanged(state);
        }
    }
}
