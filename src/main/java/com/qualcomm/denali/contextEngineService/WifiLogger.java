/*
 * Logs Wi-Fi scans and connections into three SQLite tables and trims old rows on a second
 * schedule. The main recurring task only asks WifiManager to scan. Scan results and network state
 * changes arrive through WifiLoggerListener, which keeps one WifiTable row per bssid and writes
 * scan rows and connection intervals that point back to it via infoRow. A separate truncateTask
 * deletes scan and connection rows older than logTimeWindow seconds. Start, Stop and ProcessTask
 * drive both tasks together, and init must run before start, since it creates the listener, the
 * tables and the schedules.
 */
package com.qualcomm.denali.contextEngineService;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.fenrirel.util.AppUtils;
import com.qualcomm.denali.contextEngineService.dataAbstraction.WifiListener;
import com.qualcomm.denali.contextEngineService.dataAbstraction.WifiManager;

import java.util.HashMap;
import java.util.Map;

public class WifiLogger extends DenaliContextEngineRecurringTask implements DenaliContextEnginePlugin {
    public static final String COMPONENT_NAME = "WifiLogger";

    /**
     * Settings keyed by name. logIntervalMS and the two LogTruncate values are in milliseconds,
     * while logTimeWindow is in seconds because it is subtracted from a time in seconds.
     */
    private final Map<String, Integer> configMap;
    private final DenaliContextEngineRecurringTask truncateTask;
    private WifiLoggerListener listener;
    private DenaliDBAdapter dbAdapter;

    public static final com.ralrelix.logging.Logger privateLogger = AppUtils.newTraceLogger(WifiLogger.class.getName());

    /**
     * Receives WifiManager callbacks once start registers it. connectedBssid and connectStartTime
     * track the single open connection between callbacks.
     */
    final class WifiLoggerListener implements WifiListener, Runnable {
        private WifiLogger owner;
        private String connectedBssid;
        private long connectStartTime;

        private WifiLoggerListener(){
            super();
            owner = WifiLogger.this;
        }

        @Override
        public final void run(){
            // trigger a scan. message will be delivered some time
            // in the future
            WifiManager.theWifiManager().startScan();
        }

        private void recordConnection(NetworkState state){
            // A connection is logged only for a bssid already in WifiTable, which only scan
            // results fill. Otherwise nothing is written and the component timestamp is left
            // unchanged.
            Cursor row = owner.dbAdapter._database.query(true, "WifiTable", new String[]{"rowid"}, "bssid= ?", new String[]{connectedBssid}, null, null, null, null);
            row.moveToFirst();
            if (!row.isAfterLast()){
                ContentValues cv = new ContentValues();
                cv.put("infoRow", row.getInt(0));
                cv.put("connectionStart", connectStartTime);
                // On the CONNECTED insert, the end is the current time, about equal to the start;
                // the later update rewrites it.
                long connectionEnd = System.currentTimeMillis() / 1000;
                cv.put("connectionEnd", connectionEnd);
                cv.put("connectionStartTow", CommonUtils.GetTOW(connectStartTime));
                cv.put("connectionEndTow", CommonUtils.GetTOW(connectionEnd));

                try {
                    if (state == NetworkState.CONNECTED) {
                        owner.dbAdapter._database.insert("WifiConnectionTable", null, cv);
                    } else {
                        // The update finds the row inserted at connect by its infoRow and exact
                        // connectStartTime, and rewrites its end time and end Tow.
                        owner.dbAdapter._database.update("WifiConnectionTable", cv, "infoRow =" + row.getInt(0) + " AND connectionStart= " + connectStartTime, null);
                    }
                } catch (SQLiteException ex) {
                    // the connection is not logged
                }

                dbAdapter.updateComponentTimestamp(COMPONENT_NAME, System.currentTimeMillis() / 1000);
            }
            row.close();
        }

        @Override
        public final void onNetworkStateChanged(NetworkState state, String bssid){
            // Trace: connecting to A inserts A's row. Connecting to B first updates A's end, then
            // tracks B and inserts B's row. A disconnect updates B's end and clears the tracked
            // bssid.
            if (state == NetworkState.CONNECTED) {
                if (bssid == null) { return; }
                // a repeated connect to the same bssid is ignored
                if (connectedBssid != null && connectedBssid.equals(bssid)) { return; }
                // in the event we've switched bssids, we need to
                // log a disconnect event first
                if (connectedBssid != null) {
                    recordConnection(NetworkState.DISCONNECTED);
                }
                // track the new bssid when we connect
                connectedBssid = bssid;
                connectStartTime = System.currentTimeMillis() / 1000;
            } else if (connectedBssid == null) {
                // nothing connected, so nothing to record
                return;
            }
            // Any state other than CONNECTED takes the update path in recordConnection, but only
            // DISCONNECTED clears connectedBssid.
            recordConnection(state);
            // track disconnects by dropping the bssid
            if (state == NetworkState.DISCONNECTED) {
                connectedBssid = null;
            }
        }

        @Override
        public final void onScanResultsAvailable(java.util.List<android.net.wifi.ScanResult> results){
            if (results != null) {
                // All results from one scan share this timestamp.
                long tsLong = System.currentTimeMillis() / 1000;
                for(android.net.wifi.ScanResult r : results) {
                    Cursor row = owner.dbAdapter._database.query(true, "WifiTable", new String[]{"rowid", "ssid"}, "bssid= ?", new String[]{r.BSSID}, null, null, null, null);
                    row.moveToFirst();

                    if (!row.isAfterLast()){
                        String ssid = row.getString(row.getColumnIndex("ssid"));
                        //check if we need update the ssid
                        if (ssid.compareTo(r.SSID) != 0){
                            ContentValues cv = new ContentValues();
                            cv.put("bssid", r.BSSID);
                            cv.put("ssid", r.SSID);
                            owner.dbAdapter._database.update("WifiTable", cv, "rowid =" + row.getInt(0), null);
                        }
                    }else{
                        DBUtil.insert(owner.dbAdapter._database, "WifiTable", new DBUtil.ContentValue[]{
                                new DBUtil.ContentValue("bssid", r.BSSID),
                                new DBUtil.ContentValue("ssid", r.SSID)});
                        row.close();
                        // The new rowid is read back by querying the bssid again.
                        row = owner.dbAdapter._database.query(true, "WifiTable", new String[]{"rowid"}, "bssid= ?", new String[]{r.BSSID}, null, null, null, null);
                        row.moveToFirst();
                    }

                    // Every result adds a scan row, so a bssid seen in n scans gets n rows, which
                    // is what the scan ranking counts.
                    DBUtil.insert(owner.dbAdapter._database, "WifiScanTable", new DBUtil.ContentValue[]{
                            new DBUtil.ContentValue("infoRow", row.getInt(0)),
                            new DBUtil.ContentValue("scanTimestamp", tsLong),
                            new DBUtil.ContentValue("scanLevel", r.level),
                            new DBUtil.ContentValue("scanTimestampTow", CommonUtils.GetTOW(tsLong))});

                    row.close();
                }
            }

            // The timestamp is updated even when results is null.
            dbAdapter.updateComponentTimestamp(COMPONENT_NAME, System.currentTimeMillis() / 1000);
        }
    }

    public WifiLogger() {
        super();
        configMap = new HashMap<>();
        // The truncate task runs alongside the main task and reads configMap and dbAdapter from
        // this instance, so it must not run before init.
        truncateTask = new DenaliContextEngineRecurringTask() {
            @Override
            public final boolean Run() {
                // Cutoff example: at second 3000000, with the default window of 2592000 seconds
                // (30 days), rows before second 408000 are deleted.
                long nStart = System.currentTimeMillis() / 1000 - configMap.get("logTimeWindow");

                //do delete
                dbAdapter._database.delete("WifiScanTable", String.format("%s < %d", "scanTimestamp", nStart), null);
                // Connections are aged by their end time, so a connection that ended inside the
                // window is kept even if it started earlier.
                dbAdapter._database.delete("WifiConnectionTable", String.format("%s < %d", "connectionEnd", nStart), null);
                return true;
            }
        };

        // Only the main task's run-time parameter is set here; applyConfig never changes it,
        // unlike truncateTask's.
        _taskRunTimeParam = -1;
    }

    @Override
    public boolean Run(){
        listener.run();
        return true;
    }

    @Override
    public void init(Context context, DenaliDBAdapter dbAdapter) {
        listener = new WifiLoggerListener();
        configMap.put("logIntervalMS", 1800000);
        configMap.put("logTimeWindow", 2592000);
        configMap.put("LogTruncateRunTimeMS", 0);
        configMap.put("LogTruncateIntervalMS", 86400000);

        truncateTask._taskRunIntervalMS = configMap.get("LogTruncateIntervalMS");
        truncateTask._taskRunTimeParam = configMap.get("LogTruncateRunTimeMS");

        this.dbAdapter = dbAdapter;
        boolean recreateTables = false;

        String version = this.dbAdapter.getComponentVersion(COMPONENT_NAME);
        // Any stored version other than 1.0.0a2, including none, rebuilds all three tables and
        // discards the logged data.
        if (version == null || !version.equals("1.0.0a2")) {
            recreateTables = true;
        }
        if (recreateTables){
            try{
                DBUtil.recreate(this.dbAdapter._database, "WifiTable", DenaliContextEngineConstants.WifiInfoTableSchema);
                DBUtil.recreate(this.dbAdapter._database, "WifiScanTable", DenaliContextEngineConstants.WifiScanTableSchema);
                DBUtil.recreate(this.dbAdapter._database, "WifiConnectionTable", DenaliContextEngineConstants.WifiConnectionTableSchema);

            } catch (SQLiteException ex) {
                // the existing tables are kept
            }
        }
        this.dbAdapter.recordComponentVersion(COMPONENT_NAME, "1.0.0a2");
        applyConfig();
    }

    @Override
    public void setConfig(String[][] ini) {
        // Each row is a name/value pair whose value must parse as an int, or Integer.valueOf
        // throws. An empty array changes nothing.
        for (int i = 0, l = ini.length; i < l; i++) {
            configMap.put(ini[i][0].trim(), Integer.valueOf(ini[i][1].trim()));
        }
        if (ini.length > 0) {
            applyConfig();
        }
    }

    private void applyConfig() {
        _taskRunIntervalMS = configMap.get("logIntervalMS");
        truncateTask._taskRunIntervalMS = configMap.get("LogTruncateIntervalMS");
        truncateTask._taskRunTimeParam = configMap.get("LogTruncateRunTimeMS");
        // A running task pair is restarted after the fields change. A stopped one keeps the new
        // values until it is next started.
        if(isRunning()) {
            Stop();
            Start();
        }
    }

    @Override
    public void Start(){
        super.Start();
        truncateTask.Start();
    }

    @Override
    public void Stop(){
        super.Stop();
        truncateTask.Stop();
    }

    @Override
    public long ProcessTask(){
        // Both tasks are processed on each call and the smaller of their two values is returned;
        // for example, 5000 and 60000 give 5000.
        return Math.min(super.ProcessTask(), truncateTask.ProcessTask());
    }

    @Override
    public void start(){
        // The listener is registered before scheduling, so the first triggered scan has a
        // receiver. stop reverses this order.
        WifiManager.theWifiManager().registerListener(listener);
        Start();
    }

    @Override
    public void stop(){
        Stop();
        WifiManager.theWifiManager().unregisterListener(listener);
    }

    @Override
    public long process(){
        return ProcessTask();
    }
}
