package com.zalsavo.faar.service.location.policy;

import com.zalsavo.faar.service.location.EventDispatcher;
import com.zalsavo.faar.service.location.geofence.LocationListener;
import com.zalsavo.faar.service.sensor.ListenerRegistry;

/**
 * The location monitor's pass interval: short while the app is in the foreground, long otherwise.
 */
public class IntervalPolicy {
	static final long FOREGROUND_INTERVAL = 60 * 1000L;
	static final long BACKGROUND_INTERVAL = 5 * 60 * 1000L;
	static final long MAX_INTERVAL = 15 * 60 * 1000L;

	private final ListenerRegistry registry;
	private final EventDispatcher dispatcher;

	public IntervalPolicy(ListenerRegistry registry, EventDispatcher dispatcher) {
		this.registry = registry;
		this.dispatcher = dispatcher;
	}

	public final long getInterval() {
		return registry.hasRealtimeListeners() ? FOREGROUND_INTERVAL : BACKGROUND_INTERVAL;
	}

	public final long getMaxInterval() {
		return MAX_INTERVAL;
	}

	public final void registerLocationListener(LocationListener listener) {
		dispatcher.addListener(listener);
	}
}
