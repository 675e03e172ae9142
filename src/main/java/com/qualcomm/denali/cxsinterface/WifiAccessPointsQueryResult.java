/*
 * Holds the result of an access-point query: status fields and the ranked records.
 */
package com.qualcomm.denali.cxsinterface;

/** Access points, most counted first. */
public class WifiAccessPointsQueryResult {
    public int nTimeStamp;
    public int nConfidence;
    public int nStatus;
    public WifiAccessPointRecord[] results;

    public static class WifiAccessPointRecord {
        public String address;
        public String SSID;
        public int count;
    }

    public void setResultCount(int count) {
        results = new WifiAccessPointRecord[count];
        // Each slot gets an empty record that callers fill in place; a negative count throws
        // NegativeArraySizeException.
        for (int i = 0; i < count; i++) results[i] = new WifiAccessPointRecord();
    }
}
