package com.fenrirel.location;

/**
 * A circle of radius metres around its center.
 */
public class GeoFenceCircle extends GeoFence {
    private Point center;
    private double radius;
}
