/*
 * Holds the result of a place query: status fields and an array of place records.
 */
package com.qualcomm.denali.cxsinterface;

/** Places, most fixes first. */
public class PointsOfInterestQueryResult {
    public int nTimeStamp;
    public int nConfidence;
    public int nStatus;
    public PointsOfInterestQueryResultRecord[] results;

    public static class PointsOfInterestQueryResultRecord {
        public int id;
        public int numPoints;
        public DenaliLocation Centroid;
        public DenaliLocation topLeft;
        public DenaliLocation bottomRight;
    }

    public void setResultCount(int count) {
        // Unlike the other result classes, this leaves every slot null, so the caller must create
        // each record.
        results = new PointsOfInterestQueryResultRecord[count];
    }
}
