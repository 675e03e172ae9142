/*
 * Reports the foreground activity to a single GeofenceStateListener. A resume hands over the
 * activity, a pause hands over null, and the other lifecycle callbacks do nothing. start must run
 * before any callback can arrive, because it sets the listener that the callbacks call.
 */
package com.zalsavo.faar.service.location.sensors;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.zalsavo.faar.service.listener.GeofenceStateListener;

/**
 * Watches the app's activities and tells its listener which one is shown (null when none is).
 */
public class DeviceSensors implements Application.ActivityLifecycleCallbacks {
	private final Application application;
	private GeofenceStateListener listener;

	public DeviceSensors(Context context) {
		this.application = (Application) context.getApplicationContext();
	}

	public final void start(GeofenceStateListener listener) {
		this.listener = listener;
		application.registerActivityLifecycleCallbacks(this);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		listener.onActivityChanged(activity);
	}

	@Override
	public void onActivityPaused(Activity activity) {
		// The monitor loop ignores null, so only a resume asks it for a fast update.
		listener.onActivityChanged(null);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
