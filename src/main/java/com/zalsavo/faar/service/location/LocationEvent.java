/*
 * Immutable copy of an Android Location's coordinates, accuracy, time and provider, taken at
 * construction, so later changes to that Location do not show here.
 */
package com.zalsavo.faar.service.location;

import android.location.Location;

/**
 * One location fix from a sensor.
 */
public class LocationEvent {
	private final double latitude;
	private final double longitude;
	private final float accuracy;
	private final long time;
	private final String provider;

	public LocationEvent(Location location) {
		this.latitude = location.getLatitude();
		this.longitude = location.getLongitude();
		this.accuracy = location.getAccuracy();
		this.time = location.getTime();
		this.provider = location.getProvider();
	}

	public final double getLatitude() {
		return latitude;
	}

	public final double getLongitude() {
		return longitude;
	}

	public final float getAccuracy() {
		return accuracy;
	}

	/**
	 * Location time in epoch milliseconds; EventDispatcher.flush compares it with the current time
	 * to forget fixes older than fifteen minutes.
	 */
	public final long getTime() {
		return time;
	}

	public final String getProvider() {
		return provider;
	}
}
