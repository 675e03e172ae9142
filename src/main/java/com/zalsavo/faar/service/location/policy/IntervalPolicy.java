package com.zalsavo.faar.service.location.policy;

import com.zalsavo.faar.service.location.EventDispatcher;
import com.zalsavo.faar.service.location.geofence.LocationListener;
import com.zalsavo.faar.service.location.power.BatteryConsumption;
import com.zalsavo.faar.service.sensor.ListenerRegistry;

/**
 * The location monitor's pass interval: short while the app is in the foreground, long otherwise,
 * halved for high and tripled for ultra-low battery consumption (never above the maximum).
 */
public class IntervalPolicy {
	static final long FOREGROUND_INTERVAL = 60 * 1000L;
	static final long BACKGROUND_INTERVAL = 5 * 60 * 1000L;
	static final long MAX_INTERVAL = 15 * 60 * 1000L;

	private final ListenerRegistry registry;
	private final EventDispatcher dispatcher;
	private volatile double factor = 1.0;

	public IntervalPolicy(ListenerRegistry registry, EventDispatcher dispatcher) {
		this.registry = registry;
		this.dispatcher = dispatcher;
	}

	public final long getInterval() {
		long base = registry.hasRealtimeListeners() ? FOREGROUND_INTERVAL : BACKGROUND_INTERVAL;
		return Math.min(MAX_INTERVAL, (long) (base * factor));
	}

	public final void setBatteryConsumption(BatteryConsumption level) {
		factor = level == BatteryConsumption.HIGH_BATTERY_CONSUMPTION ? 0.5
				: level == BatteryConsumption.ULTRA_LOW_BATTERY_CONSUMPTION ? 3.0 : 1.0;
	}

	public final long getMaxInterval() {
		return MAX_INTERVAL;
	}

	public final void registerLocationListener(LocationListener listener) {
		dispatcher.addListener(listener);
	}
}
