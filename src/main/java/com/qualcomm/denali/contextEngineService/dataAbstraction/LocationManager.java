package com.qualcomm.denali.contextEngineService.dataAbstraction;

/** Delivers location fixes to listeners, at most one per minTime ms. */
public interface LocationManager {
    void requestUpdates(LocationListener listener, long minTime);

    void removeUpdates(LocationListener listener);
}
