package com.zalsavo.faar.protocol;

/**
 * The area around the device whose places and beacons are fetched.
 */
public class PlaceBubble {
    private Double latitude;
    private Double longitude;
    private Double radius;

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getRadius() {
        return radius;
    }

    public void setRadius(Double radius) {
        this.radius = radius;
    }
}
