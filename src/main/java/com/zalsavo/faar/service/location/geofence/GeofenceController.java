/*
 * Keeps a LocationTracker running only while the combined settings call for it, and stops it
 * otherwise. Every setter and each activity change leads into updateGeofencing. That method
 * rereads the geofencing flag, the stored location and background-location settings, the
 * properties override and whether realtime listeners exist, then starts or stops the tracker. The
 * constructor registers the controller with the ListenerRegistry so that activity changes trigger
 * the same recheck.
 */
package com.zalsavo.faar.service.location.geofence;

import android.app.Activity;

import com.ralrelix.logging.Logger;
import com.ralrelix.logging.TraceLogger;
import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.service.listener.GeofenceStateListener;
import com.zalsavo.faar.service.sensor.ListenerRegistry;
import com.zalsavo.faar.service.place.CallbackDispatcher;
import com.zalsavo.faar.service.location.LocationTracker;
import com.zalsavo.faar.service.util.FaarPreferences;
import com.zalsavo.faar.service.util.UserContextProperties;
import com.zalsavo.faar.service.ServiceCallback;

public class GeofenceController implements GeofenceStateListener, GeofenceControl {

	static final TraceLogger LOG = AppUtils.newTraceLogger(GeofenceController.class.getName());
	static final Logger ERROR_LOG = AppUtils.newLogger(GeofenceController.class.getName());

	private final FaarPreferences settings;
	private final LocationTracker tracker;
	private final CallbackDispatcher dispatcher;
	private final ListenerRegistry listenerRegistry;
	private final UserContextProperties properties;
	/**
	 * Held only in memory; setBackgroundState sets it together with geofencingEnabled and never
	 * writes it to settings.
	 */
	private boolean geofencingEnabled;
	private boolean backgroundEnabled;

	public GeofenceController(FaarPreferences settings, LocationTracker tracker, CallbackDispatcher dispatcher, ListenerRegistry listenerRegistry, UserContextProperties properties) {
		this.settings = settings;
		this.tracker = tracker;
		this.dispatcher = dispatcher;
		this.listenerRegistry = listenerRegistry;
		this.properties = properties;
		this.listenerRegistry.addListener(this);
	}

	@Override
	public final void setBackgroundState(boolean geofencingEnabled, boolean backgroundEnabled) {
		this.geofencingEnabled = geofencingEnabled;
		this.backgroundEnabled = backgroundEnabled;
		updateGeofencing();
	}

	@Override
	public final boolean isGeofencingEnabled() {
		return geofencingEnabled;
	}

	/**
	 * The properties override wins: when background geofencing is disabled there, a true
	 * backgroundEnabled still counts as false.
	 */
	private boolean isBackgroundActive() {
		return properties.isBackgroundGeofencingDisabled() ? false : backgroundEnabled;
	}

	private void updateGeofencing() {

		// Example: geofencing on, location on, background disabled by properties, one realtime
		// listener registered. The background branch is false but the listener branch is true, so
		// the tracker starts.
		if (geofencingEnabled
			&& settings.isLocationEnabled() //only start if location enabled
			&&
			((isBackgroundActive() && settings.isBackgroundLocationEnabled())
			|| listenerRegistry.hasRealtimeListeners())) //start if background geofencing now enabled or realtime listener registered (foreground)
		{
			// The isStarted checks make repeated calls harmless. The callback is dispatched only
			// on an actual start, and it only logs failures.
			if (!tracker.isStarted()) {
				tracker.start();
				dispatcher.dispatch(new ServiceCallback() {
					@Override
					public void success(Object object) {
						// nothing to do on success
					}

					@Override
					public void failure(int code, String reason) {
						ERROR_LOG.error(reason);
					}
				});
			}
		}
		else
		{
			if(tracker.isStarted())
			{
				tracker.stop();
			}
		}
	}

	@Override
	public final boolean isLocationEnabled() {
		return settings.isLocationEnabled();
	}

	@Override
	public final void setLocationEnabled(boolean enabled) {
		if(enabled)
		{
			settings.enableLocation();
			updateGeofencing();
		}
		else
		{
			settings.disableLocation();
			updateGeofencing();
		}
	}

	@Override
	public final boolean isBackgroundLocationEnabled() {
		return settings.isBackgroundLocationEnabled();
	}

	@Override
	public final void setBackgroundEnabled(boolean enabled) {

		if (enabled)
		{
			// Enabling while the properties forbid it throws before any setting changes; disabling
			// is always accepted.
			if(properties.isBackgroundGeofencingDisabled())
			{
				throw new IllegalArgumentException("Background geo-fencing disabled in properties file");
			}

			settings.enableBackgroundLocation();
			updateGeofencing();
		}
		else {
			settings.disableBackgroundLocation();
			updateGeofencing();
		}
	}

	@Override
	public final void onActivityChanged(Activity activity) {
		updateGeofencing();
	}
}
