/*
 * Passes system time-zone change broadcasts to the user service, which decides whether the server
 * must be told.
 */
package com.zalsavo.faar.service.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrelix.logging.Logger;
import com.ralrelix.logging.TraceLogger;
import com.fenrirel.util.AppUtils;

/**
 * BroadcastReceiver which responds to timezone change events
 */
public class TimeZoneChangeBroadcastReceiver extends BroadcastReceiver {

    private static final TraceLogger logger = AppUtils.newTraceLogger(TimeZoneChangeBroadcastReceiver.class.getName());
	private static final Logger errorLogger = AppUtils.newLogger(TimeZoneChangeBroadcastReceiver.class.getName());
	private UserService userService;

    public TimeZoneChangeBroadcastReceiver(UserService userService) {
		this.userService = userService;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
		// Broadcasts with any other action reach this receiver but are ignored.
		if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
			// A failure is logged as a warning with its message only and is not rethrown, so it
			// never escapes onReceive.
			try {
				userService.updateTimeZone();
			} catch (Exception e) {
				errorLogger.warn("User timezone failed: {}", e.getMessage());
			}
		}
    }
}
