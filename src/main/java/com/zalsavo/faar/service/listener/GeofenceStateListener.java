package com.zalsavo.faar.service.listener;

import android.app.Activity;

/**
 * Told when the app's shown activity changes; the activity is null when none is shown.
 */
public interface GeofenceStateListener {
	void onActivityChanged(Activity activity);
}
