package com.zalsavo.faar.service.sensor;

import android.app.Activity;

import com.zalsavo.faar.service.listener.GeofenceStateListener;
import com.zalsavo.faar.service.location.sensors.DeviceSensors;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Passes activity changes on to its listeners. While an activity of the app is shown, it counts as a
 * realtime (foreground) listener of location.
 */
public class ListenerRegistry implements GeofenceStateListener {
	private final Set<GeofenceStateListener> listeners = new CopyOnWriteArraySet<GeofenceStateListener>();
	private volatile boolean foreground;

	public ListenerRegistry(DeviceSensors watcher) {
		watcher.start(this);
	}

	/** Adding the same listener again has no effect. */
	public final void addListener(GeofenceStateListener listener) {
		listeners.add(listener);
	}

	public final boolean hasRealtimeListeners() {
		return foreground;
	}

	@Override
	public final void onActivityChanged(Activity activity) {
		foreground = activity != null;
		for (GeofenceStateListener l : listeners) {
			l.onActivityChanged(activity);
		}
	}
}
