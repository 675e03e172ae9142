/*
 * Grows a latitude and longitude box over every point passed to include.
 */
package com.qualcomm.location.cluster;

/** The box around a place's fixes. */
public final class Bounds {
    /**
     * The box starts inverted so that the first included point sets all four edges; read before
     * any include, top lies below bottom.
     */
    private double top = -90, left = 180, bottom = 90, right = -180;

    void include(GeoCoordinate p) {
        top = Math.max(top, p.latitude().degrees());
        bottom = Math.min(bottom, p.latitude().degrees());
        left = Math.min(left, p.longitude().degrees());
        right = Math.max(right, p.longitude().degrees());
    }

    public Angle top() {
        return new Angle(top);
    }

    public Angle left() {
        return new Angle(left);
    }

    public Angle bottom() {
        return new Angle(bottom);
    }

    public Angle right() {
        return new Angle(right);
    }
}
