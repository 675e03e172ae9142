package com.fenrirel.location;

/**
 * A position in degrees.
 */
public class Point {
    private double latitude;
    private double longitude;
}
