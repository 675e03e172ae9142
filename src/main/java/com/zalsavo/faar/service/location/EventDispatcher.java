package com.zalsavo.faar.service.location;

import com.zalsavo.faar.service.location.geofence.LocationListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the monitor's location events to the location listeners, and location state changes to the
 * location controllers.
 */
public class EventDispatcher {
	/** A fix older than this is not handed out again by dispatchFast. */
	static final long MAX_AGE = 15 * 60 * 1000L;

	private final List<LocationListener> listeners = new CopyOnWriteArrayList<LocationListener>();
	private final List<LocationController> controllers = new CopyOnWriteArrayList<LocationController>();
	private volatile LocationEvent last;

	public final void addListener(LocationListener listener) {
		listeners.add(listener);
	}

	public final void addListener(LocationController controller) {
		controllers.add(controller);
	}

	public final void dispatch(LocationEvent event) {
		last = event;
		for (LocationListener l : listeners) {
			l.onLocationChanged(event);
		}
	}

	/** Hands the last fix out again at once, e.g. to a screen that was just shown. */
	public final void dispatchFast() {
		LocationEvent event = last;
		if (event != null) {
			dispatch(event);
		}
	}

	/** Ends a pass without new events: a fix that has grown too old is forgotten. */
	public final void flush() {
		LocationEvent event = last;
		if (event != null && event.getTime() < System.currentTimeMillis() - MAX_AGE) {
			last = null;
		}
	}

	final void airplaneModeChanged() {
		for (LocationController c : controllers) {
			c.onAirplaneModeChanged();
		}
	}

	final void locationStopped() {
		for (LocationController c : controllers) {
			c.onLocationStopped();
		}
	}
}
