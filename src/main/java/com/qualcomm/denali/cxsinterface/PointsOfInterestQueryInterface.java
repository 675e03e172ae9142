package com.qualcomm.denali.cxsinterface;

public interface PointsOfInterestQueryInterface {
    PointOfInterestInfo GetPointOfInterestDetails(DenaliLocation location);

    /** nChargeFilter: 1 charged there, 2 never charged there, 3 any; numRecords below 0: all. */
    PointsOfInterestQueryResult GetTopPointsOfInterest(DenaliTimeWindow timeFilter, int nAssociatedContactID,
            int nChargeFilter, int numRecords);

    void deleteData();
}
