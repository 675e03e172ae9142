/*
 * Builds location monitoring from a context and a listener registry: one EventDispatcher, an
 * IntervalPolicy over the registry and that dispatcher, and LocationSensors that take their
 * provider interval from the policy. createSensorController wires a LocationMonitorLoop onto these
 * same three objects and wraps it, with the sensors, in a LocationSensorController. start and stop
 * toggle a started flag under the facade's lock. start only registers the airplane-mode receiver.
 * stop unregisters it, stops the sensors and tells the dispatcher that location has stopped. The
 * geofence and place getters hand back the monitors given to the constructor unchanged.
 */
package com.zalsavo.faar.service.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.service.AlarmScheduler;
import com.zalsavo.faar.service.location.policy.IntervalPolicy;
import com.zalsavo.faar.service.location.sensors.LocationSensors;
import com.zalsavo.faar.service.place.CallbackDispatcher;
import com.zalsavo.faar.service.place.sighting.visit.SightingMonitor;
import com.zalsavo.faar.service.sensor.ListenerRegistry;

/**
 * Builds and runs location monitoring: the location sensors, the interval policy, and the dispatcher
 * that hands location events to listeners. While started, airplane-mode changes reach the dispatcher's
 * location controllers.
 */
public class LocationServiceFacade {
	private final Context context;
	private final ListenerRegistry registry;
	/**
	 * Created with the facade, so the policy built in the constructor and every monitor built by
	 * createSensorController share this one dispatcher.
	 */
	private final EventDispatcher dispatcher = new EventDispatcher();
	private final IntervalPolicy policy;
	private final LocationSensors sensors;
	private final CallbackDispatcher placeMonitor;
	private final SightingMonitor visitMonitor;
	private final BroadcastReceiver airplaneReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			dispatcher.airplaneModeChanged();
		}
	};
	private boolean started;

	public LocationServiceFacade(Context context, SightingMonitor visitMonitor, CallbackDispatcher placeMonitor, ListenerRegistry registry) {
		this.context = context;
		this.visitMonitor = visitMonitor;
		this.placeMonitor = placeMonitor;
		this.registry = registry;
		// The policy must exist before the sensors, which read their update interval from it when
		// they start.
		this.policy = new IntervalPolicy(registry, dispatcher);
		this.sensors = new LocationSensors(context, policy);
	}

	/** Builds the location monitor and its controller on the facade's sensors, dispatcher and policy. */
	public static LocationTracker createSensorController(Context context, LocationServiceFacade facade) {
		// The AppUtils instance is passed as the monitor's clock.
		LocationMonitorLoop monitor = new LocationMonitorLoop(facade.dispatcher, facade.sensors, facade.registry, context,
				new AlarmScheduler(context), new AppUtils(), facade.policy);
		return new LocationSensorController(context, monitor, facade.sensors);
	}

	public final synchronized void start() {
		if (!started) {
			// The started flag ensures repeated start calls register the receiver only once.
			started = true;
			context.registerReceiver(airplaneReceiver, new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));
		}
	}

	public final synchronized void stop() {
		// Unregistering a receiver that is not registered throws on Android, so the flag keeps
		// stop from unregistering twice or before any start.
		if (started) {
			started = false;
			context.unregisterReceiver(airplaneReceiver);
			sensors.stop();
			dispatcher.locationStopped();
		}
	}

	public final EventDispatcher getDispatcher() {
		return dispatcher;
	}

	public final LocationSensors getLocationSensors() {
		return sensors;
	}

	public final IntervalPolicy getIntervalPolicy() {
		return policy;
	}

	public final CallbackDispatcher getGeofenceSource() {
		return placeMonitor;
	}

	public final SightingMonitor getPlaceSource() {
		return visitMonitor;
	}
}
