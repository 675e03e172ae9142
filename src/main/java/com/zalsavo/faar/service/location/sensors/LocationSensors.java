/*
 * Gets fixes in two ways. While started, providers push them on the main looper. refresh also
 * pulls each provider's last known location. Both paths go through onLocationChanged, which drops
 * any fix that is not newer than the last one handed on and sends a single LocationEvent to every
 * registered listener. scheduleWakeup posts one refresh on the main-looper handler. stop removes
 * both the provider updates and any pending wakeup.
 */
package com.zalsavo.faar.service.location.sensors;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zalsavo.faar.service.location.LocationEvent;
import com.zalsavo.faar.service.location.policy.IntervalPolicy;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The location sensors: takes updates from the device's location providers and hands each new fix to
 * the registered sensor listeners.
 */
public class LocationSensors implements android.location.LocationListener {
	private final LocationManager locationManager;
	private final IntervalPolicy policy;
	private final List<SensorListener> listeners = new CopyOnWriteArrayList<SensorListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable wakeup = new Runnable() {
		@Override
		public void run() {
			refresh();
		}
	};
	/**
	 * Starts at Long.MIN_VALUE so the first fix always counts as newer.
	 */
	private long lastTime = Long.MIN_VALUE;
	private boolean started;

	public LocationSensors(Context context, IntervalPolicy policy) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.policy = policy;
	}

	/** Registering the same listener again has no effect. */
	public final void register(SensorListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public final synchronized void start() {
		if (!started) {
			started = true;
			// getProviders(true) lists only enabled providers, and the passive one is skipped. The
			// minimum time is read from the policy once, at start, so later interval changes do
			// not reach the providers until a stop and a new start.
			for (String provider : locationManager.getProviders(true)) {
				if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
					// Minimum distance 0: a fix is requested on time alone.
					locationManager.requestLocationUpdates(provider, policy.getInterval(), 0, this, Looper.getMainLooper());
				}
			}
		}
	}

	public final synchronized void stop() {
		started = false;
		handler.removeCallbacks(wakeup);
		locationManager.removeUpdates(this);
	}

	/** Hands on the newest fix the providers hold, if it is newer than the last one handed on. */
	public final void refresh() {
		Location newest = null;
		for (String provider : locationManager.getProviders(true)) {
			Location l = locationManager.getLastKnownLocation(provider);
			if (l != null && (newest == null || l.getTime() > newest.getTime())) {
				newest = l;
			}
		}
		if (newest != null) {
			onLocationChanged(newest);
		}
	}

	/** Refreshes once more at the given wall-clock time, while started. */
	public final synchronized void scheduleWakeup(long atMillis) {
		handler.removeCallbacks(wakeup);
		if (started) {
			// Turns a wall-clock target into an uptime deadline. For example, a target of now +
			// 5000 posts the wakeup at uptime + 5000. A target in the past gives a delay of 0, so
			// it runs as soon as possible.
			handler.postAtTime(wakeup, SystemClock.uptimeMillis() + Math.max(0, atMillis - System.currentTimeMillis()));
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Pushed fixes arrive on the main thread, while refresh runs on the caller's thread, so
		// lastTime is read and set under the lock.
		synchronized (this) {
			// A fix with an equal time is dropped too. When two providers report the same time,
			// only the first is handed on.
			if (location.getTime() <= lastTime) {
				return;
			}
			lastTime = location.getTime();
		}
		LocationEvent event = new LocationEvent(location);
		// Listeners are called outside the lock, over a copy-on-write list, so a register during
		// dispatch does not disturb this loop.
		for (SensorListener l : listeners) {
			l.addEvent(event);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
