/*
 * Rebuilds location clusters from the logged positions and stores them in two SQLite tables, with
 * each cluster's visit intervals and an inferred charge time. As a recurring task, Run opens the
 * position log, passes it to reset, and then closes it. reset wraps the log in
 * PositionLocationIterator and clusters the points. It then recreates both tables through
 * deleteData, inserts one row per cluster and one per toggle, and fills chargeTime from the
 * charging history. init must run first, because it sets the context, database adapter and
 * schedule that Run, reset and deleteData use.
 */
package com.qualcomm.denali.contextEngineService;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.fenrirel.util.AppUtils;
import com.qualcomm.location.cluster.Cluster;
import com.qualcomm.location.cluster.ClusterList;
import com.qualcomm.location.cluster.ToggleSwitch;
import com.qualcomm.location.cluster.GeoCoordinate;
import com.qualcomm.location.cluster.ControlGroup;
import com.qualcomm.location.cluster.TimeStamp;
import com.qualcomm.denali.cxsinterface.DenaliLocation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class VUInferenceEngine extends DenaliContextEngineRecurringTask implements DenaliContextEnginePlugin {
    public static final String COMPONENT_NAME = "VUInferenceEngine";
    /**
     * Holds the three schedule settings in milliseconds, keyed by name. init seeds the defaults,
     * setConfig overwrites or adds entries, and applyConfig copies them into the task fields.
     */
    private final Map<String, Integer> configMap;
    private DenaliDBAdapter dbAdapter;
    private Context context;

    public static final com.ralrelix.logging.Logger privateLogger = AppUtils.newTraceLogger(VUInferenceEngine.class.getName());

    public VUInferenceEngine(){
        super();
        configMap = new HashMap<>();
    }

    @Override
    public void init(Context context, DenaliDBAdapter db){
        this.context = context;
        // Defaults: 86400000 ms is a 24-hour compute interval and 120000 ms is a two-minute retry
        // delay.
        configMap.put("computeIntervalMS", 86400000);
        configMap.put("computeRunTime", 0);
        configMap.put("computeRetryIntervalMS", 120000);

        dbAdapter = db;
        dbAdapter.recordComponentVersion(COMPONENT_NAME, "1.0.0a1");
        applyConfig();
    }

    @Override
    public void setConfig(String[][] ini) {
        // Each row is a name/value pair whose value must parse as an int; otherwise
        // Integer.valueOf throws NumberFormatException, later rows are skipped and no restart
        // happens. An empty array changes nothing.
        for (int i = 0, l = ini.length; i < l; i++) {
            configMap.put(ini[i][0].trim(), Integer.valueOf(ini[i][1].trim()));
        }
        if (ini.length > 0) {
            applyConfig();
        }
    }

    private void applyConfig() {
        _taskRunIntervalMS = configMap.get("computeIntervalMS");
        _taskRunTimeParam = configMap.get("computeRunTime");
        _taskRetryDelayMS = configMap.get("computeRetryIntervalMS");
        // A running task is stopped and started again after the fields change. A stopped one keeps
        // the new values until it is next started.
        if (isRunning()) {
            Stop();
            Start();
        }
    }

    @Override
    public void start(){
        Start();
    }

    @Override
    public void stop(){
        Stop();
    }

    @Override
    public long process(){
        return ProcessTask();
    }

    @Override
    public boolean Run(){
		PositionLogReader.PositionLocationFromFile plff = PositionLogReader.getLocations(context);
		boolean runSuccess = reset(plff);
		// The log is closed only after reset returns, because reset reads from it through
		// PositionLocationIterator while clustering.
		plff.close();
		return runSuccess;
	}

	public boolean reset(PositionLogReader.PositionLocationFromFile locationSource) {
        boolean success = false;

        ClusterList clusters = new ClusterList();
		// Each logged position becomes a ControlGroup through the iterator below, and ClusterList
		// groups them. A cluster's list index becomes its clusterId in both tables.
		clusters.addLocations(new PositionLocationIterator(locationSource));

        try {
            final DenaliDBAdapter db = dbAdapter;
            // Both tables are dropped and rebuilt before inserting, so each run replaces the
            // previous results rather than adding to them. An SQLiteException here skips the
            // inserts and the run returns false.
            deleteData();

            // Insert the clusters into the databases
			for (int i = clusters.size() - 1; i >= 0; --i) {
				// Worked example: a cluster at index 2 with three toggles yields three
				// VUInferenceEngineDurations rows with clusterId 2 and one
				// VUInferenceEngineClusters row with clusterId 2.
				Cluster cluster = clusters.get(i);
				// Add all the toggles to the historic data for the cluster
				for (ToggleSwitch toggle : cluster.toggles()) {
                    DBUtil.insert(db._database, "VUInferenceEngineDurations", new DBUtil.ContentValue[]{
                                            new DBUtil.ContentValue("clusterId", i),
                                            // Start time
                                            new DBUtil.ContentValue("startTime", toggle.start().seconds()),
                                            new DBUtil.ContentValue("startTimeOffset", toggle.start().offset()),
                                            new DBUtil.ContentValue("startTimeTOW", CommonUtils.GetTOW(toggle.start().seconds())),
                                            // End time
                                            new DBUtil.ContentValue("endTime", toggle.end().seconds()),
                                            new DBUtil.ContentValue("endTimeOffset", toggle.end().offset()),
                                            new DBUtil.ContentValue("endTimeTOW", CommonUtils.GetTOW(toggle.end().seconds()))
                    });
				}

                // Add the N, center and corners to historic data
                DBUtil.insert(db._database, "VUInferenceEngineClusters", new DBUtil.ContentValue[]{
                                        new DBUtil.ContentValue("clusterId", i),
                                        // Center
                                        new DBUtil.ContentValue("lat", cluster.center().latitude().degrees()),
                                        new DBUtil.ContentValue("long", cluster.center().longitude().degrees()),
                                        // N
                                        new DBUtil.ContentValue("N", cluster.count()),
                                        // Corners
                                        new DBUtil.ContentValue("top", cluster.bounds().top().degrees()),
                                        new DBUtil.ContentValue("left", cluster.bounds().left().degrees()),
                                        new DBUtil.ContentValue("bottom", cluster.bounds().bottom().degrees()),
                                        new DBUtil.ContentValue("right", cluster.bounds().right().degrees()),
                                        new DBUtil.ContentValue("chargeTime", 0)
                              });
			}

            /* Infer ChargeTime */
            Vector<ChargingStatePluginImpl.ChargingStateQueryServiceHelper.ChargeEvent> chargeHistory = ChargingStatePluginImpl.ChargingStateQueryServiceHelper.CacheChargeStateHistory(db);
            // chargeTime is inserted as 0 and is only overwritten below when the charge history
            // yields an observed range. With a null range, every cluster keeps 0.
            ChargingStatePluginImpl.ChargingStateQueryServiceHelper.TimeInterval timeInterval = ChargingStatePluginImpl.ChargingStateQueryServiceHelper.GetObservedDataRange(chargeHistory);

            if (timeInterval != null) {
                // The range end is moved to the current time in whole seconds, truncated to int.
                timeInterval.nEndTime = (int) (System.currentTimeMillis() / 1000);

                for (int i = clusters.size() - 1; i >= 0; --i) {
                    Cluster cluster = clusters.get(i);
                    ChargingStatePluginImpl.ChargingStateQueryServiceHelper.ChargeTime chargeTime = ChargingStatePluginImpl.ChargingStateQueryServiceHelper.
                            CalculateChargeTimeAtPOI(chargeHistory, db, timeInterval,
                                    new DenaliLocation(cluster.center().latitude().degrees(), cluster.center().longitude().degrees()));

                    ContentValues cv = new ContentValues();
                    cv.put("chargeTime", chargeTime.nChargingSeconds);
                    // The update matches the row inserted above with the same index i. The charge
                    // time is computed at the cluster center.
                    db._database.update("VUInferenceEngineClusters", cv, "clusterId=" + i, null);
                }
            }

			success = true;

        } catch (SQLiteException ex) {
			// the run is reported as failed
		}

        // The component timestamp is written whether or not the run succeeded.
        dbAdapter.updateComponentTimestamp(COMPONENT_NAME, System.currentTimeMillis() / 1000);
        return success;
    }

	protected void deleteData() {
		final DenaliDBAdapter db = dbAdapter;

		DBUtil.recreate(db._database, "VUInferenceEngineDurations", DenaliContextEngineConstants.VU_INFERENCE_ENGINE_DURATIONS_TABLE_SCHEMA);
		DBUtil.recreate(db._database, "VUInferenceEngineClusters", DenaliContextEngineConstants.VU_INFERENCE_ENGINE_CLUSTERS_TABLE_SCHEMA);
	}

	/**
	 * Adapts the position log to the raw Iterator that ClusterList.addLocations takes, converting
	 * one log entry on each next call.
	 */
	final class PositionLocationIterator implements Iterator {
		@Override
		public final Object next() {
			PositionLocation next = locationFile.next();
			// Time becomes whole seconds by integer division, so 12345 ms turns into 12; it is
			// paired with the entry's time zone offset.
			return new ControlGroup(new GeoCoordinate(next.location().getLatitude(), next.location().getLongitude()), new TimeStamp((int) (next.location().getTime() / 1000), next.timeZoneOffset()));
		}

		public PositionLocationIterator(PositionLogReader.PositionLocationFromFile locationFile) {
			this.locationFile = locationFile;
		}

		private final PositionLogReader.PositionLocationFromFile locationFile;

		/**
		 * Removal is ignored and does nothing.
		 */
		@Override
		public final void remove() {
		}

		@Override
		public final boolean hasNext() {
			return locationFile.hasNext();
		}
	}
}
