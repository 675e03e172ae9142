package com.zalsavo.gojira.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Keeps the last ACTION_BATTERY_CHANGED state, so profiling can wait while the battery is low.
 */
public class BatteryStatus extends BroadcastReceiver {
	private static final int LOW_PERCENT = 15;

	private volatile int percent = 100;
	private volatile boolean charging;

	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		if (level >= 0 && scale > 0)
			percent = level * 100 / scale;
		charging = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
	}

	/** True unless the battery is low and not charging. */
	public boolean isProfilingAllowed() {
		return charging || percent > LOW_PERCENT;
	}
}
