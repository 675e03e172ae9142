package com.zalsavo.faar.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.zalsavo.faar.service.location.LocationMode;

/**
 * Wakes the device when a monitor's sleep ends, so that its next pass runs on time: one alarm per
 * mode, each schedule replacing the previous one.
 */
public class AlarmScheduler {
    private final Context context;
    private final AlarmManager alarms;

    public AlarmScheduler(Context context) {
        this.context = context;
        this.alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public final void schedule(long delayMillis, LocationMode mode) {
        Intent intent = new Intent("com.zalsavo.faar.service.WAKEUP." + mode.name()).setPackage(context.getPackageName());
        PendingIntent operation = PendingIntent.getBroadcast(context, mode.ordinal(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        alarms.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMillis, operation);
    }
}
