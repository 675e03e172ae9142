/*
 * Bean of the fetched area: a centre point, a radius and the organization places inside it. Each
 * number is a boxed Double that stays null until set.
 */
package com.zalsavo.faar.protocol;

/**
 * The area around the device whose places and beacons are fetched, with the organization places in it.
 */
public class PlaceBubble {
    /**
     * Declared as List<OrganizationPlace>, so JsonMapper reads it as an ArrayList and reads each
     * element as an OrganizationPlace.
     */
    private java.util.List<OrganizationPlace> places;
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

    public java.util.List<OrganizationPlace> getPlaces() {
        return places;
    }

    public void setPlaces(java.util.List<OrganizationPlace> places) {
        this.places = places;
    }
}
