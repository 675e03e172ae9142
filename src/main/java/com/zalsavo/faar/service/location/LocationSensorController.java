/*
 * Starts and stops the location monitor loop together with the sensors, and keeps a started flag
 * so that an airplane-mode change can start them later. start and onAirplaneModeChanged both go
 * through refreshSensorState.
 */
package com.zalsavo.faar.service.location;

import android.content.Context;
import android.provider.Settings;

import com.ralrelix.android.battery.BatteryListener;
import com.ralrelix.logging.TraceLogger;
import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.service.location.sensors.LocationSensors;

import java.util.ArrayList;

public class LocationSensorController implements LocationTracker
{
	private static final TraceLogger log = AppUtils.newTraceLogger(LocationSensorController.class.getName());

	private final Context context;
	private final LocationMonitorLoop locationMonitor;
	private final LocationSensors sensors;
	private final ArrayList<BatteryListener> listeners;

	private boolean started = false;

	public LocationSensorController(Context context, LocationMonitorLoop monitor, LocationSensors sensors)
	{
		this.context = context;
		this.locationMonitor = monitor;
		this.sensors = sensors;
		this.listeners = new ArrayList<BatteryListener>();
	}

	@Override
	public final void start()
	{
		started = true;
		refreshSensorState();
	}

	private void refreshSensorState()
	{
		// Nothing starts while airplane mode is on or after stop. When airplane mode is turned off
		// later, this runs again and starts both, because started is still true.
		if (started
				&& Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 0)
		{
			locationMonitor.start();
			sensors.start();
		}
	}

	@Override
	public final void stop()
	{
		started = false;
		locationMonitor.stop();
		sensors.stop();
	}

	/**
	 * suspend and onLocationStopped stop only the loop. The sensors and the started flag stay as
	 * they are, so a later start or airplane-mode change can start the loop again.
	 */
	@Override
	public final void suspend()
	{
		locationMonitor.suspend();
	}

	@Override
	public final void onLocationStopped()
	{
		locationMonitor.stop();
	}

	@Override
	public final void onAirplaneModeChanged()
	{
		refreshSensorState();
	}

	@Override
	public final boolean isStarted()
	{
		return started;
	}

	public final void clearPending()
	{
		synchronized (listeners)
		{
			for (BatteryListener l : listeners)
			{
			}
		}

	}
}
