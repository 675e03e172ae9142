package com.zalsavo.faar.service;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU awake while a sensor pass runs: begin takes a partial wake lock named after the
 * pass's owner, end lets it go.
 */
public class SensorSession {
    private final PowerManager.WakeLock wakeLock;

    public SensorSession(Context context, String name) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, name);
        wakeLock.setReferenceCounted(false);
    }

    public final void begin() {
        wakeLock.acquire();
    }

    public final void end() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
