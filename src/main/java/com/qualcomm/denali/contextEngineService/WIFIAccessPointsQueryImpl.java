/*
 * Answers top-N Wi-Fi access point queries over the tables WifiLogger writes, ranking each access
 * point by how many scan rows or connection rows match. Both public query methods delegate to
 * queryAccessPoints, which builds one grouped SQL query. That query is optionally joined with
 * VUInferenceEngineDurations to keep only visits to a POI cluster, and optionally filtered by a
 * time window. Each ranked row's bssid and ssid are then looked up in WifiTable. init must run
 * before any query because it stores the database adapter; the other lifecycle methods do nothing.
 */
package com.qualcomm.denali.contextEngineService;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;

import com.fenrirel.util.AppUtils;
import com.qualcomm.denali.cxsinterface.DenaliContextEngineServiceConstants;
import com.qualcomm.denali.cxsinterface.DenaliLocation;
import com.qualcomm.denali.cxsinterface.DenaliTimeWindow;
import com.qualcomm.denali.cxsinterface.WIFIAccessPointsQueryInterface;
import com.qualcomm.denali.cxsinterface.WifiAccessPointsQueryResult;

public class WIFIAccessPointsQueryImpl implements DenaliContextEnginePlugin, WIFIAccessPointsQueryInterface {

    private DenaliDBAdapter dbAdapter;

    public static final com.ralrelix.logging.Logger privateLogger = AppUtils.newTraceLogger(WIFIAccessPointsQueryImpl.class.getName());

    @Override
    public void init(Context context, DenaliDBAdapter db) {
        dbAdapter = db;
        dbAdapter.recordComponentVersion(getClass().toString(), "1.0.0a1");
    }

    @Override
    public void setConfig(String[][] ini) {

    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public long process() {
        // There is no recurring work here, so process returns -1.
        return -1L;
    }

    enum QuerySource { SCAN, CONNECTION }

    /**
     * A topN of 0 returns an empty result without touching the database, and a negative topN runs
     * the query with no row limit. Returns null when a specific POI matches no cluster.
     */
    private WifiAccessPointsQueryResult queryAccessPoints(QuerySource underlyingTable, DenaliLocation poi, DenaliTimeWindow timeWindow, int topN) {
        WifiAccessPointsQueryResult wifiResult = new WifiAccessPointsQueryResult();
        wifiResult.nConfidence = 1;
        wifiResult.nStatus = 0;
        // The reported timestamp is WifiLogger's last write time, not the time of this query.
        wifiResult.nTimeStamp = dbAdapter.getComponentTimestamp(WifiLogger.COMPONENT_NAME);
        wifiResult.setResultCount(0);

        if (topN != 0){
            Cursor resultCursor = null;
            Cursor wifiCursor = null;
            // -1 means no POI filter. AnyPOI keeps it, and any other POI replaces it with a
            // cluster id or causes a null return.
            int cluster = -1;
            if (!poi.equals(DenaliContextEngineServiceConstants.AnyPOI)){
                cluster = CommonUtils.POIToClusterId(dbAdapter, poi);
                if (cluster < 0){
                    //the location is not found
                    return null;
                }
            }

            StringBuffer pFrom = null;
            if (underlyingTable == QuerySource.SCAN){
                pFrom = new StringBuffer("WifiScanTable");
            } else if (underlyingTable == QuerySource.CONNECTION){
                pFrom = new StringBuffer("WifiConnectionTable");
            }

            if (cluster >= 0){
                // Listing the durations table after a comma makes a join whose pairing is set by
                // the where clause below.
                pFrom.append(",VUInferenceEngineDurations vd");
            }

            StringBuffer whereClause = new StringBuffer("");
            if (cluster >= 0){
                if (underlyingTable == QuerySource.SCAN){
                    // Look for scans that occurred during durations in the designated POI
                    whereClause.append("(" + CommonUtils.GetQueryStringRangeIsInDB(new String[] {
                            "vd.startTime", "vd.endTime"
                    }, "scanTimestamp"));
                } else if (underlyingTable == QuerySource.CONNECTION){
                    // Look for connections that overlap durations in the designated POI
                    whereClause.append("(" + CommonUtils.GetRangeQueryString(new String[] {
                            "connectionStart", "connectionEnd" }, new String[] {
                            "vd.startTime", "vd.endTime" }));
                }
                // Each matching pair of log row and duration row of this cluster counts once in
                // COUNT(*). A connection overlapping two durations of the cluster therefore counts
                // twice.
                whereClause.append(" AND vd.clusterId=" + cluster);
                whereClause.append(")");
            }

            if (!timeWindow.equals(DenaliContextEngineServiceConstants.AnyTimeWindow)){
                long[] tows = new long[2];
                CommonUtils.DenaliTimeWindowToSeconds(timeWindow, tows);
                // AND is added only when the cluster filter has already written a condition.
                if (whereClause.length() > 0){
                    whereClause.append(" AND ");
                }

                // Both branches compare the stored Tow columns against the two values that
                // DenaliTimeWindowToSeconds filled into tows.
                if (underlyingTable == QuerySource.SCAN){
                    // The Scan timestamp has to be in the time window to count.
                    whereClause.append(CommonUtils.GetQueryStringDBIsInRange("scanTimestampTow", tows));

                } else if (underlyingTable == QuerySource.CONNECTION){
                    // The connection must overlap with the time window to count.
                    whereClause.append(CommonUtils.GetRangeQueryString(
                            new String[] { "connectionStartTow", "connectionEndTow" },
                            new Long[] {tows[0], tows[1]}));
                }
            }

            String limit = null;
            if (topN > 0){
                limit = Integer.toString(topN);
            }


            // Worked example, scans at cluster 5 with topN 3: SELECT infoRow, COUNT(*) FROM
            // WifiScanTable,VUInferenceEngineDurations vd WHERE (... AND vd.clusterId=5) GROUP BY
            // infoRow ORDER BY 2 DESC LIMIT 3. ORDER BY 2 sorts on the second column, the count,
            // highest first.
            String query = SQLiteQueryBuilder.buildQueryString(false, pFrom.toString(), new String[] {
                    "infoRow", "COUNT(*)" }, whereClause.toString(),
                    "infoRow", null, // No having clause
                    "2 DESC", // Order by
                    limit);

            try {
                resultCursor = dbAdapter._database.rawQuery (query, null);
                // The result count is the number of grouped rows, which is at most topN when a
                // limit was set.
                wifiResult.setResultCount(resultCursor.getCount());

                int wifiResultIndex = 0;
                if (resultCursor.moveToFirst()){
                    // The loop ends when the cursor runs out of rows or the index reaches
                    // results.length, whichever comes first.
                    do {
                        // Column 0 of the grouped row is infoRow, the WifiTable rowid that both
                        // log tables store; column 1 is its count.
                        wifiCursor = dbAdapter._database.query("WifiTable", null, String.format("rowid=%d", resultCursor.getInt(0)), null, null, null, null);

                        // If the rowid has no WifiTable row, that result slot is left unfilled,
                        // but the index still advances past it.
                        if (wifiCursor.moveToFirst()){
                            int nRowBSSID = wifiCursor.getColumnIndex("bssid");
                            int nRowSSID =  wifiCursor.getColumnIndex("ssid");

                            wifiResult.results[wifiResultIndex].address = wifiCursor.getString(nRowBSSID);
                            wifiResult.results[wifiResultIndex].SSID    = wifiCursor.getString(nRowSSID);
                            wifiResult.results[wifiResultIndex].count      = resultCursor.getInt(1);
                        }

                        wifiCursor.close();
                        wifiCursor = null;
                    } while (resultCursor.moveToNext() && ++wifiResultIndex < wifiResult.results.length);
                }
            } catch (SQLiteException ex) {
                // on a database error the result read so far is returned with status 4
                wifiResult.nStatus = 4;
            } finally{
                // wifiCursor is nulled after each normal close, so it is only closed here when an
                // exception interrupted the loop.
                if (resultCursor != null){
                    resultCursor.close();
                }
                if (wifiCursor != null) {
                    wifiCursor.close();
                }
            }
        }

        return wifiResult;
    }

    @Override
    public WifiAccessPointsQueryResult GetTopWifiAccessPointsByTimesConnected (DenaliLocation poi,   DenaliTimeWindow timeWindow,  int topN) {
        // Calculate the Top N Wi-Fi access points based on how many times it was connected to
        return queryAccessPoints(QuerySource.CONNECTION, poi, timeWindow, topN);
    }

    @Override
    public WifiAccessPointsQueryResult GetTopWifiAccessPointsByTimesScanned   (DenaliLocation poi,   DenaliTimeWindow timeWindow,  int topN) {
        // Calculate the Top N Wi-Fi access points based on how many times it appears in a scan
        return queryAccessPoints(QuerySource.SCAN, poi, timeWindow, topN);
    }
}
