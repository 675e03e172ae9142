/*
 * An immutable point in degrees with a flat-earth distance estimate.
 */
package com.qualcomm.location.cluster;

/** A point on the earth in degrees. */
public final class GeoCoordinate {
    private static final double EARTH_RADIUS_M = 6371000;
    private final Angle latitude;
    private final Angle longitude;

    public GeoCoordinate(double latitudeDegrees, double longitudeDegrees) {
        latitude = new Angle(latitudeDegrees);
        longitude = new Angle(longitudeDegrees);
    }

    public Angle latitude() {
        return latitude;
    }

    public Angle longitude() {
        return longitude;
    }

    /** Distance in metres (equirectangular; exact enough at place scale). */
    double distanceTo(GeoCoordinate other) {
        // The east-west gap shrinks by the cosine of the mean latitude: at 60° a degree of
        // longitude counts half, about 55.6 km instead of 111.2 km.
        double x = (other.longitude.radians() - longitude.radians())
                * Math.cos((latitude.radians() + other.latitude.radians()) / 2);
        double y = other.latitude.radians() - latitude.radians();
        return Math.sqrt(x * x + y * y) * EARTH_RADIUS_M;
    }
}
