package com.zalsavo.faar.service.location;

import android.content.Context;

import com.zalsavo.faar.service.location.sensors.SensorListener;
import com.zalsavo.faar.service.place.PlaceDetector;
import com.zalsavo.faar.service.location.sensors.LocationSensors;
import com.dorrizo.usercontext.connector.UserContextBackend;

/**
 * Hands each new location fix of the sensors to the event backend, so that the events it logs carry
 * the user's location, and to the place detector, which checks it against the places around.
 */
public class LocationMonitor implements SensorListener {
	private final LocationSensors sensors;
	private volatile UserContextBackend eventBackend;
	private volatile PlaceDetector placeDetector;

	public LocationMonitor(LocationSensors sensors, Context context) {
		this.sensors = sensors;
		sensors.register(this);
	}

	public final void setPlaceDetector(PlaceDetector placeDetector) {
		this.placeDetector = placeDetector;
	}

	/** Asks the sensors for their newest fix. */
	public final void refresh() {
		sensors.refresh();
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
		PlaceDetector detector = placeDetector;
		if (detector != null) {
			detector.onLocation(event);
		}
	}
}
