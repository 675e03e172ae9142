/*
 * Answers point-of-interest queries from two SQLite tables: VUInferenceEngineClusters, which holds
 * centroid, point count N, bounds and chargeTime per cluster, and VUInferenceEngineDurations,
 * which holds visit intervals keyed by clusterId. Every query and deleteData go through the
 * database of the adapter handed to init, so init must run first. getPointOfInterestVisits lists
 * the visits of one cluster, and GetPointOfInterestDetails finds a cluster whose bounds contain a
 * location. GetTopPointsOfInterest builds a grouped query, joining extra tables only when a
 * contact, time-of-week or charge filter is requested. When setConfig enables RunTests, start
 * issues three sample top-POI queries.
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
import com.qualcomm.denali.cxsinterface.PointOfInterestInfo;
import com.qualcomm.denali.cxsinterface.PointsOfInterestQueryInterface;
import com.qualcomm.denali.cxsinterface.PointsOfInterestQueryResult;

public class PointsOfInterestQueryImpl implements DenaliContextEnginePlugin, PointsOfInterestQueryInterface {
    public final static com.ralrelix.logging.Logger privateLogger = AppUtils.newTraceLogger(PointsOfInterestQueryImpl.class.getName());
    private DenaliDBAdapter dbAdapter;
    /**
     * Set from the RunTests entry in setConfig; when true, start runs sample queries.
     */
    private boolean runTests = false;

    @Override
    public void deleteData() {
        // Resets both inference tables through DBUtil.recreate, each paired with its schema
        // constant: durations first, then clusters.
        DBUtil.recreate(dbAdapter._database, "VUInferenceEngineDurations",
                DenaliContextEngineConstants.VU_INFERENCE_ENGINE_DURATIONS_TABLE_SCHEMA);
        DBUtil.recreate(dbAdapter._database, "VUInferenceEngineClusters",
                DenaliContextEngineConstants.VU_INFERENCE_ENGINE_CLUSTERS_TABLE_SCHEMA);
    }

    /**
     * Returns one visit per VUInferenceEngineDurations row whose clusterId equals the given ID, in
     * cursor order. Returns null when no row matches or when the query throws before the array is
     * made. All time fields are read with getInt.
     */
    public PointOfInterestInfo.PointOfInterestVisit [] getPointOfInterestVisits(final int nPointOfInterestVenueID) {
        PointOfInterestInfo.PointOfInterestVisit [] results = null;
        Cursor cursor = null;

        try {
            // The ID is formatted with %d straight into the selection, so no bound arguments are
            // needed; for ID 7 the selection is clusterId=7.
            cursor = dbAdapter._database.query("VUInferenceEngineDurations",
                    null,
                    String.format("%s=%d", "clusterId", nPointOfInterestVenueID),
                    null,
                    null,
                    null,
                    null);

            if (cursor.moveToFirst()) {
                int clusterIDIdx = cursor.getColumnIndex("clusterId");
                int startTimeIdx = cursor.getColumnIndex("startTime");
                int startTimeOffsetIdx = cursor.getColumnIndex("startTimeOffset");
                int startTimeTOWIdx = cursor.getColumnIndex("startTimeTOW");
                int endTimeIdx = cursor.getColumnIndex("endTime");
                int endTimeOffsetIdx = cursor.getColumnIndex("endTimeOffset");
                int endTimeTOWIdx = cursor.getColumnIndex("endTimeTOW");

                int resultCount = cursor.getCount();
                // Sized from getCount so each row fills one slot; if an exception stops the loop
                // early, the remaining slots stay null.
                results = new PointOfInterestInfo.PointOfInterestVisit[resultCount];

                for(int i = 0; i < resultCount; i++) {
                	PointOfInterestInfo.PointOfInterestVisit visit = new PointOfInterestInfo.PointOfInterestVisit();
                    visit.id = cursor.getInt(clusterIDIdx);
                    visit.startTime = cursor.getInt(startTimeIdx);
                    visit.startTimeOffset = cursor.getInt(startTimeOffsetIdx);
                    visit.startTimeOfWeek = cursor.getInt(startTimeTOWIdx);
                    visit.endTime = cursor.getInt(endTimeIdx);
                    visit.endTimeOffset = cursor.getInt(endTimeOffsetIdx);
                    visit.endTimeOfWeek = cursor.getInt(endTimeTOWIdx);
                    results[i] = visit;

                    // Advancing at the end of each pass keeps the cursor row aligned with i,
                    // starting from the row moveToFirst selected.
                    cursor.moveToNext();
                }
            }
        } catch (SQLiteException ex) {
            // on failure, whatever was read so far is returned
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return results;

    }


    /**
     * Returns the first cluster whose bounding box contains the location, or the default
     * PointOfInterestInfo(2) when none matches or the query throws.
     */
    @Override
    public PointOfInterestInfo GetPointOfInterestDetails(DenaliLocation location) {
    	Cursor cursor = null;
        PointOfInterestInfo poi = new PointOfInterestInfo(2);
        try {
            // A null Locale turns off localization, so %f writes a '.' decimal point that SQLite
            // can parse. The test needs left <= longitude <= right and bottom <= latitude <= top;
            // for longitude 10.5, a row with left 10 and right 11 passes.
            cursor = dbAdapter._database.query("VUInferenceEngineClusters",
                    null,
                    String.format((java.util.Locale) null, "%s>=%f AND %s<=%f AND %s>=%f AND %s<=%f",
                            "right", location.dLongitude,
                            "left", location.dLongitude,
                            "top", location.dLatitude,
                            "bottom", location.dLatitude
                    ),
                    null,
                    null,
                    null,
                    null);

            // Only the first matching row is used; any other cluster that also contains the point
            // is ignored.
            if (cursor.moveToFirst()){
                int latIdx = cursor.getColumnIndex("lat");
                int longIdx = cursor.getColumnIndex("long");
                int numPointsIdx = cursor.getColumnIndex("N");
                int topIdx = cursor.getColumnIndex("top");
                int leftIdx = cursor.getColumnIndex("left");
                int bottomIdx = cursor.getColumnIndex("bottom");
                int rightIdx = cursor.getColumnIndex("right");

                // Centroid and bounds are read with getFloat, so they come back as
                // single-precision values.
                DenaliLocation centroid = new DenaliLocation(cursor.getFloat(latIdx), cursor.getFloat(longIdx));
                PointOfInterestInfo.DenaliBounds hullBounds = new PointOfInterestInfo.DenaliBounds(
                													 cursor.getFloat(topIdx),
                													 cursor.getFloat(leftIdx),
                													 cursor.getFloat(bottomIdx),
                													 cursor.getFloat(rightIdx)
                															);

                poi = new PointOfInterestInfo(cursor.getInt(numPointsIdx), centroid, hullBounds);
            }

        } catch (SQLiteException ex) {
            ex.printStackTrace();
        } finally {
        	if(cursor!=null) {
        		cursor.close();
        	}
        }

        return poi;
    }

    /**
     * Returns up to numRecords clusters ranked by N descending, each with its id, centroid, N and,
     * when found, its corners. A numRecords of 0 returns the empty default at once, and a negative
     * value means no LIMIT. Contact ID 0 with AnyTimeWindow and charge filter 3 means no
     * filtering; any other combination joins the durations table.
     */
    @Override
    public PointsOfInterestQueryResult GetTopPointsOfInterest(final DenaliTimeWindow timeFilter,
                                                              final int nAssociatedContactID,
                                                              final int nChargeFilter,
                                                              final int numRecords) {
    	final PointsOfInterestQueryResult results = new PointsOfInterestQueryResult();

        //set default state. set result count to 0, this will get counted in the cursor
        results.nConfidence = 1;
        results.nStatus = 0;
        results.nTimeStamp = dbAdapter.getComponentTimestamp("VUInferenceEngine");
        results.setResultCount(0);

        if (numRecords == 0){
            return results;
        }

        //build the query string
        StringBuffer tables = new StringBuffer();
        StringBuffer whereClause = new StringBuffer();

        // With no filters the FROM list is only the clusters table and the WHERE clause stays
        // empty, and SQLiteQueryBuilder leaves out WHERE for an empty clause.
        tables.append("VUInferenceEngineClusters" + " vc");
        //if no filters are requested, don't join to the "VUInferenceEngineDurations" table directly
        if (nAssociatedContactID != 0
                || !timeFilter.equals(DenaliContextEngineServiceConstants.AnyTimeWindow)
                || nChargeFilter != 3) {
            tables.append("," + "VUInferenceEngineDurations" + " vd");

            //if we are filtering by contact id, need to join with the ContactsInteractionsTable for that too
            if (nAssociatedContactID != 0) {
                tables.append(",ContactsInteractionsTable ci");
            }
        }

        // This condition must match the one above, because the alias vd is in the FROM list only
        // when this clause refers to it.
        if (nAssociatedContactID != 0
                || !timeFilter.equals(DenaliContextEngineServiceConstants.AnyTimeWindow)
                || nChargeFilter != 3) {
            //join between durations and clusters table
            whereClause.append("vd." + "clusterId" + "=vc." + "clusterId");

            //add contact id filtering
            if (nAssociatedContactID != 0) {
                // The parenthesis opened here closes after the contactId test, so the range
                // condition and the contact match form one term joined by AND.
                String [] ranges = {"vd.startTime", "vd.endTime"};
                whereClause.append(" AND (" + CommonUtils.GetQueryStringRangeIsInDB(ranges,
                        "ci.timestamp"));
                whereClause.append(" AND ci." + "contactId" + "=" + nAssociatedContactID);
                whereClause.append(")");
            }

            //add the time filter to the query string
            if (!timeFilter.equals(DenaliContextEngineServiceConstants.AnyTimeWindow)) {
                // DenaliTimeWindowToSeconds fills both slots of timeSeconds from the window, and
                // these bounds are then matched against the visit's time-of-week columns.
                long [] timeSeconds = new long[2];
                CommonUtils.DenaliTimeWindowToSeconds(timeFilter, timeSeconds);

                String [] timeColumns = {"vd.startTimeTOW", "vd.endTimeTOW"};

                whereClause.append(" AND " + CommonUtils.GetRangeQueryString(timeColumns,
                        new Long[]{timeSeconds[0], timeSeconds[1]}));
            }

            //add the filter on charge time
            if (nChargeFilter == 2
                    || nChargeFilter == 1) {

                whereClause.append(" AND (vc." + "chargeTime");
                if (nChargeFilter == 2) {
                    whereClause.append("=");
                } else if (nChargeFilter == 1) {
                    whereClause.append("!=");
                }
                whereClause.append("0)");
            }
        }


        // The column order matters: the loop below reads id, lat, long and N by positions 0 to 3,
        // and orderBy refers to N as result column 4.
        String [] projection = {
                "vc.clusterId",
                "vc.lat",
                "vc.long",
                "vc.N",
                "vc.top",
                "vc.left",
                "vc.bottom",
                "vc.right",
                "COUNT(*)"
        };

        String groupBy = "vc.clusterId";
        String orderBy = "4 DESC";  //order by the 4th result column, vc.N
        // For numRecords 5 the query ends in LIMIT 5; -1, as used in start, gives null and so no
        // limit.
        String limit = numRecords > 0 ? Integer.toString(numRecords) : null;

        String sql = SQLiteQueryBuilder.buildQueryString(false, tables.toString(), projection,
                whereClause.toString(),
                groupBy, null, orderBy, limit);

        Cursor cursor = null;
        try {
            //execute the query
            cursor = dbAdapter._database.rawQuery(sql, null);

            //set the number of results that will be returned
            results.setResultCount(cursor.getCount());

            //set the results
            int nCurrentRow = 0;
            // Records are stored in cursor order at consecutive indexes of results.results, one
            // for each row counted by setResultCount.
            if (cursor.moveToFirst()){

                // The projected vc.top and its siblings are looked up by bare name; when the top
                // lookup returns -1, the record's corners stay unset.
                int topIdx = cursor.getColumnIndex("top");
                int leftIdx = cursor.getColumnIndex("left");
                int bottomIdx = cursor.getColumnIndex("bottom");
                int rightIdx = cursor.getColumnIndex("right");

                do {
                    PointsOfInterestQueryResult.PointsOfInterestQueryResultRecord record = new PointsOfInterestQueryResult.PointsOfInterestQueryResultRecord();
                    record.id = cursor.getInt(0);
                    record.Centroid = new DenaliLocation(cursor.getFloat(1), cursor.getFloat(2));
                    record.numPoints = cursor.getInt(3);

                    if (topIdx >= 0){
                        record.topLeft = new DenaliLocation(cursor.getFloat(topIdx), cursor.getFloat(leftIdx));
                        record.bottomRight = new DenaliLocation(cursor.getFloat(bottomIdx), cursor.getFloat(rightIdx));
                    }

                    results.results[nCurrentRow] = record;
                    nCurrentRow++;

                } while(cursor.moveToNext());
            }

        } catch (SQLiteException ex) {
            // On a query error, the status, timestamp and count already set are returned together
            // with any records filled before the failure.
            ex.printStackTrace();
        } finally {
        	if(cursor!=null) {
        		cursor.close();
        	}
        }

        return results;
    }

    //************************************************************************
    //  DenaliContextEnginePlugin Interface Members
    //************************************************************************

    @Override
    public void init(Context context, DenaliDBAdapter dBAdapter) {
        // Keeps the adapter whose _database every query uses, and records the version under the
        // class's toString name.
        dbAdapter = dBAdapter;
        // Recording version
        dbAdapter.recordComponentVersion(getClass().toString(), "1.0.0a1");
    }


    @Override
    public void setConfig(String[][] configParams) {
      // Each entry is a key/value pair. Only RunTests is read, and a later entry overrides an
      // earlier one. A value that is not an integer throws NumberFormatException.
      for (int i = 0, len = configParams.length; i<len; i++) {
         if ("RunTests".equals(configParams[i][0].trim())){
            runTests = Integer.valueOf(configParams[i][1].trim()) != 0;
        }
      }
    }

    @Override
    public long process() {
        // No periodic work is done here; the call only returns -1.
        return -1;
    }

    @Override
    public void start() {
        if (runTests){
            // Sample calls with no limit: unfiltered, contact ID 2 with a join to
            // ContactsInteractionsTable, and charge filter 1; their results are discarded.
            GetTopPointsOfInterest(DenaliContextEngineServiceConstants.AnyTimeWindow,0,3,-1);
            GetTopPointsOfInterest(DenaliContextEngineServiceConstants.AnyTimeWindow,2,3,-1);
            GetTopPointsOfInterest(DenaliContextEngineServiceConstants.AnyTimeWindow,0,1,-1);
        }
    }

    @Override
    public void stop() {
    }

}
