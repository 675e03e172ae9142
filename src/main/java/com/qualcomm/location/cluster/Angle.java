/*
 * An immutable angle in degrees; radians is package-private and serves distance math in this
 * package.
 */
package com.qualcomm.location.cluster;

/** An angle in degrees. */
public final class Angle {
    private final double degrees;

    public Angle(double degrees) {
        this.degrees = degrees;
    }

    public double degrees() {
        return degrees;
    }

    double radians() {
        return Math.toRadians(degrees);
    }
}
