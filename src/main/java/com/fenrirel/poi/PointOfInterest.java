package com.fenrirel.poi;

/**
 * A place the user often stays at, found on the device: a centre and a radius in metres.
 */
public class PointOfInterest {
	private final double latitude;
	private final double longitude;
	private final double radius;

	public PointOfInterest(double latitude, double longitude, double radius) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getRadius() {
		return radius;
	}
}
