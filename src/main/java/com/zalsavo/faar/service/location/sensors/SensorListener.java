package com.zalsavo.faar.service.location.sensors;

import com.zalsavo.faar.service.location.LocationEvent;

/**
 * Takes the location events of the sensors.
 */
public interface SensorListener {
	void addEvent(LocationEvent event);
}
