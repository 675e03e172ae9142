/*
 * A circular geofence as a mutable bean: a nullable id, a center point and a radius in metres,
 * read and written through plain accessors.
 */
package com.fenrirel.location;

/**
 * A circle of radius metres around its center.
 */
public class GeoFenceCircle extends GeoFence {
    private Long id;
    private Point center;
    private double radius;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    /**
     * Named "location" in the accessors, so bean-style mappers see a location property rather than
     * center.
     */
    public Point getLocation() { return center; }
    public void setLocation(Point center) { this.center = center; }
    public double getRadius() { return radius; }
    public void setRadius(double radius) { this.radius = radius; }
}
