/*
 * A mutable latitude and longitude pair that compares by value.
 */
package com.qualcomm.denali.cxsinterface;

/** A point in degrees; equal when both coordinates are equal. */
public class DenaliLocation {
    public double dLatitude;
    public double dLongitude;

    public DenaliLocation(double latitude, double longitude) {
        dLatitude = latitude;
        dLongitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DenaliLocation)) return false;
        DenaliLocation l = (DenaliLocation) o;
        // Double.compare treats NaN as equal to NaN, so AnyPOI equals any NaN location, and it
        // tells 0.0 from -0.0.
        return Double.compare(dLatitude, l.dLatitude) == 0 && Double.compare(dLongitude, l.dLongitude) == 0;
    }

    @Override
    public int hashCode() {
        return Double.valueOf(dLatitude).hashCode() * 31 + Double.valueOf(dLongitude).hashCode();
    }
}
