package com.fenrirel.location;

import java.util.List;

/**
 * The area inside its points, in order.
 */
public class GeoFencePolygon extends GeoFence {
    private List<Point> points;
}
