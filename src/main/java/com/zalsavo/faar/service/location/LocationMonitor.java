package com.zalsavo.faar.service.location;

import android.content.Context;

import com.zalsavo.faar.service.location.sensors.SensorListener;
import com.zalsavo.faar.service.location.sensors.SensorManager2;
import com.dorrizo.usercontext.connector.UserContextBackend;

/**
 * Hands each new location fix of the sensors to the event backend, so that the events it logs carry
 * the user's location.
 */
public class LocationMonitor implements SensorListener {
	private volatile UserContextBackend eventBackend;

	public LocationMonitor(SensorManager2 sensors, Context context) {
		sensors.register(this);
	}

	public final void setEventBackend(UserContextBackend eventBackend) {
		this.eventBackend = eventBackend;
	}

	@Override
	public final void addEvent(LocationEvent event) {
		UserContextBackend backend = eventBackend;
		if (backend != null) {
			backend.setLocation(event);
		}
	}
}
