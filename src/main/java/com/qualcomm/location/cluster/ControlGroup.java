/*
 * Pairs a position with its time; ClusterList reads both fields directly within the package.
 */
package com.qualcomm.location.cluster;

/** One fix: where and when. */
public final class ControlGroup {
    final GeoCoordinate position;
    final TimeStamp time;

    public ControlGroup(GeoCoordinate position, TimeStamp time) {
        this.position = position;
        this.time = time;
    }
}
