/*
 * Keeps a place's fixes as coordinate sums, a count and bounds, and keeps its visits in start
 * order. ClusterList drives it through add, startVisit and lastVisit.
 */
package com.qualcomm.location.cluster;

import java.util.ArrayList;
import java.util.List;

/** A place: the fixes near its centre, and the visits they make up. */
public final class Cluster {
    private double latitudeSum, longitudeSum;
    private int count;
    private final Bounds bounds = new Bounds();
    private final List<ToggleSwitch> toggles = new ArrayList<>();

    void add(ControlGroup fix) {
        latitudeSum += fix.position.latitude().degrees();
        longitudeSum += fix.position.longitude().degrees();
        count++;
        bounds.include(fix.position);
    }

    void startVisit(TimeStamp time) {
        toggles.add(new ToggleSwitch(time));
    }

    ToggleSwitch lastVisit() {
        // Valid only after startVisit; with no visits the lookup throws.
        return toggles.get(toggles.size() - 1);
    }

    public GeoCoordinate center() {
        // Plain mean of the degrees, e.g. latitudes 10 and 12 give 11; with count 0 both
        // coordinates come out NaN.
        return new GeoCoordinate(latitudeSum / count, longitudeSum / count);
    }

    public int count() {
        return count;
    }

    public Bounds bounds() {
        return bounds;
    }

    public Iterable<ToggleSwitch> toggles() {
        return toggles;
    }
}
