package com.qualcomm.denali.cxsinterface;

/** Top access points at a place (or AnyPOI) in a window; null when the place is unknown. */
public interface WIFIAccessPointsQueryInterface {
    WifiAccessPointsQueryResult GetTopWifiAccessPointsByTimesConnected(DenaliLocation poi,
            DenaliTimeWindow timeWindow, int topN);

    WifiAccessPointsQueryResult GetTopWifiAccessPointsByTimesScanned(DenaliLocation poi,
            DenaliTimeWindow timeWindow, int topN);
}
