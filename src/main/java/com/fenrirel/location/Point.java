/*
 * A mutable latitude and longitude pair in degrees with a nullable id, exposed through plain
 * getters and setters.
 */
package com.fenrirel.location;

/**
 * A position in degrees.
 */
public class Point {
    /**
     * Boxed, so null means no id is set; the coordinates default to 0.0.
     */
    private Long id;
    private double latitude;
    private double longitude;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
}
