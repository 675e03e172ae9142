package com.qualcomm.denali.cxsinterface;

/** A place: its fix count, centroid and bounds; nStatus 2 when no place holds the location. */
public class PointOfInterestInfo {
    public int nStatus;
    public int nNumPoints;
    public DenaliLocation centroid;
    public DenaliBounds bounds;

    public PointOfInterestInfo(int status) {
        nStatus = status;
    }

    public PointOfInterestInfo(int numPoints, DenaliLocation centroid, DenaliBounds bounds) {
        nNumPoints = numPoints;
        this.centroid = centroid;
        this.bounds = bounds;
    }

    public static class DenaliBounds {
        public double top, left, bottom, right;

        public DenaliBounds(double top, double left, double bottom, double right) {
            this.top = top;
            this.left = left;
            this.bottom = bottom;
            this.right = right;
        }
    }

    /** One stay: epoch seconds, time-zone offsets and seconds since Sunday 00:00. */
    public static class PointOfInterestVisit {
        public int id;
        public int startTime, startTimeOffset, startTimeOfWeek;
        public int endTime, endTimeOffset, endTimeOfWeek;
    }
}
