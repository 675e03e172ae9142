package com.qualcomm.denali.contextEngineService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Heartbeat receiver: turns the heartbeat alarm into the engine's ProcessPlugins broadcast.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.sendBroadcast(new Intent(context.getPackageName()
                + ".com.qualcomm.denali.ContextEngineService.ProcessPlugins").setPackage(context.getPackageName()));
    }
}
