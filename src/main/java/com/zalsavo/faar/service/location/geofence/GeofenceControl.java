package com.zalsavo.faar.service.location.geofence;

/**
 * Switches for geofencing. setBackgroundState sets the geofencing permission and background flag;
 * location and background location are the stored user settings.
 */
public interface GeofenceControl {
	void setBackgroundState(boolean geofencingEnabled, boolean backgroundEnabled);

	boolean isGeofencingEnabled();

	boolean isLocationEnabled();

	void setLocationEnabled(boolean enabled);

	boolean isBackgroundLocationEnabled();

	void setBackgroundEnabled(boolean enabled);
}
