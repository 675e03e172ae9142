/*
 * Logs nearby Bluetooth devices and connection sessions into three SQLite tables and prunes old
 * rows on a separate schedule. The outer recurring task asks the Bluetooth manager to scan every
 * logIntervalMS. Scan results and connection changes arrive through the inner event handler, which
 * maps each address to a BluetoothInfoTable row and writes scan or connection rows keyed by that
 * row id. A nested truncate task deletes scan and connection rows older than logTimeWindow
 * seconds. init must run before start, because it creates the handler, fills the config defaults
 * and stores the database adapter; Start, Stop and ProcessTask drive both tasks together.
 */
package com.qualcomm.denali.contextEngineService;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.ralrelix.logging.TraceLogger;
import com.fenrirel.util.AppUtils;
import com.qualcomm.denali.contextEngineService.dataAbstraction.BluetoothListener;
import com.qualcomm.denali.contextEngineService.dataAbstraction.BluetoothManager;

import java.util.HashMap;
import java.util.Map;

public class BluetoothLogger extends DenaliContextEngineRecurringTask implements DenaliContextEnginePlugin {
    private BluetoothEventHandler eventHandler;

    /**
     * Integer settings keyed by name: the three keys ending in MS hold milliseconds, while
     * logTimeWindow holds seconds because it is compared with epoch-second timestamps.
     */
    private final Map<String, Integer> config = new HashMap<String, Integer>();

    public static final String COMPONENT_NAME = "BluetoothLogger";
    public static final TraceLogger privateLogger = AppUtils.newTraceLogger(BluetoothLogger.class.getName());
    private DenaliDBAdapter dbAdapter;
    /**
     * Second recurring task that shares config and dbAdapter with the outer logger but runs on its
     * own interval, LogTruncateIntervalMS.
     */
    private final DenaliContextEngineRecurringTask truncateTask = new DenaliContextEngineRecurringTask() {
        @Override
        public final boolean Run() {
            // Cutoff in epoch seconds: with the default window of 2,592,000 seconds (30 days), any
            // row stamped more than 30 days ago is deleted.
            long truncBefore = (System.currentTimeMillis() / 1000) - config.get("logTimeWindow");
            dbAdapter._database.delete("BluetoothScanTable", String.format("%s < %d", "scanTimestamp", truncBefore), null);
            // Connection rows are aged by their end time, so a session that ended recently is kept
            // even if it started before the cutoff.
            dbAdapter._database.delete("BluetoothConnectionTable", String.format("%s < %d", "connectionEnd", truncBefore), null);
            return true;
        }
    };
    public BluetoothLogger(){
        super();
        _taskRunTimeParam = -1;
    }

    @Override
    public boolean Run(){
        // Only starts a scan here; each device found is written later in onDeviceFound.
        eventHandler.run();
            return true;
    }

    @Override
    public void init(Context context, DenaliDBAdapter dbAdapter){
        eventHandler = new BluetoothEventHandler();
        // The defaults are a scan every 1,800,000 ms (30 minutes), a 30-day retention window and
        // truncation every 86,400,000 ms (one day).
        this.config.put("logIntervalMS", 1000*60*30);
        this.config.put("logTimeWindow", 30*24*60*60);
        this.config.put("LogTruncateRunTimeMS", 0);
        this.config.put("LogTruncateIntervalMS", 1000*60*60*24);
        this.truncateTask._taskRunIntervalMS = this.config.get("LogTruncateIntervalMS");
        this.truncateTask._taskRunTimeParam = this.config.get("LogTruncateRunTimeMS");
        this.dbAdapter = dbAdapter;

        String version = this.dbAdapter.getComponentVersion(COMPONENT_NAME);
        // The tables are rebuilt only when no version is stored or the stored one differs from
        // 1.0.0a1; recording the version afterwards makes later inits skip the rebuild.
        if (version == null || !version.equals("1.0.0a1")) {
            try {
                DBUtil.recreate(this.dbAdapter._database, "BluetoothInfoTable", DenaliContextEngineConstants.BluetoothInfoTableSchema);
                DBUtil.recreate(this.dbAdapter._database, "BluetoothScanTable", DenaliContextEngineConstants.BluetoothScanTableSchema);
                DBUtil.recreate(this.dbAdapter._database, "BluetoothConnectionTable", DenaliContextEngineConstants.BluetoothConnectionTableSchema);
            } catch (SQLiteException e) {
                // table setup failures are ignored
            }
        }

        this.dbAdapter.recordComponentVersion(BluetoothLogger.COMPONENT_NAME, "1.0.0a1");
        // Called after dbAdapter and the defaults are set, so both tasks start with valid
        // intervals.
        this.applyConfig();
    }

    @Override
    public void setConfig(String[][] cfgStringArray){
        int len = cfgStringArray.length;
        for (int i = 0; i < len; i++) {
            // Each row is a key/value pair parsed with Integer.valueOf; a non-numeric value
            // throws, so keys stored before it stay stored but applyConfig is not reached.
            config.put(cfgStringArray[i][0].trim(), Integer.valueOf(cfgStringArray[i][1].trim()));
        }
        // An empty array changes nothing, so the running tasks are not restarted.
        if (len > 0) {
            applyConfig();
        }
    }

    private void applyConfig() {
        // Unboxing relies on every key being present, which the defaults from init guarantee.
        _taskRunIntervalMS = config.get("logIntervalMS");
        truncateTask._taskRunIntervalMS = config.get("LogTruncateIntervalMS");
        truncateTask._taskRunTimeParam = config.get("LogTruncateRunTimeMS");
        // A running logger is restarted so that both tasks pick up the new intervals; a stopped
        // one uses them on its next Start.
        if (this.isRunning()) {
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
    public long ProcessTask() {
        // Combines the two tasks by taking the lower value, so results of 5000 and 60000 give
        // 5000.
        return Math.min(super.ProcessTask(), truncateTask.ProcessTask());
    }

    final class BluetoothEventHandler implements BluetoothListener, Runnable{
        /**
         * Connection state kept between callbacks so that a later disconnect can find the row its
         * connect inserted.
         */
        private long connectionStart;
        private String connectedAddress;
        private BluetoothLogger owner = BluetoothLogger.this;

        @Override
        public final void run(){
            BluetoothManager.theBluetoothManager().startScan();
        }

        @Override
        public final void onDeviceFound(String deviceAddr, String deviceName, short localRssi) {
            int deviceInfoRow;
            long arrivalTime = System.currentTimeMillis() / 1000;
            // Looks up the info row for this address; its rowid ties scan rows to the device.
            Cursor cur = owner.dbAdapter._database.query(true, "BluetoothInfoTable", new String[] {"rowid", "name"}, "address= ?", new String[] {String.valueOf(deviceAddr)}, null, null, null, null);
            cur.moveToFirst();
            if (!cur.isAfterLast()){
                String oldName = cur.getString(cur.getColumnIndex("name"));

                //if device name is updated, replace entry for this device
                if ( (oldName == null && deviceName != null) || (oldName != null && !oldName.equals(deviceName)) ) {
                    ContentValues cv = new ContentValues();
                    cv.put("address", deviceAddr);
                    cv.put("name", deviceName);
                    owner.dbAdapter._database.update("BluetoothInfoTable", cv, "rowid =" + cur.getInt(0), null);
                }
            } else {
                // A new device is inserted and then queried again, because the scan row needs its
                // rowid.
                DBUtil.insert(owner.dbAdapter._database, "BluetoothInfoTable",
                              new DBUtil.ContentValue[]{
                                  new DBUtil.ContentValue<String>("address", deviceAddr),
                                  new DBUtil.ContentValue<String>("name", deviceName)
                              });
                cur.close();
                cur = owner.dbAdapter._database.query(true, "BluetoothInfoTable", new String[] {"rowid"}, "address= ?", new String[] {String.valueOf(deviceAddr)}, null, null, null, null);
                cur.moveToFirst();
            }
            // Column 0 is rowid in both queries, so this reads the id whether the row was found or
            // just inserted.
            deviceInfoRow = cur.getInt(0);
            DBUtil.insert(owner.dbAdapter._database, "BluetoothScanTable",
                          new DBUtil.ContentValue[] {
                              new DBUtil.ContentValue<Integer>("infoRow", deviceInfoRow),
                              new DBUtil.ContentValue<Long>("scanTimestamp", arrivalTime),
                              new DBUtil.ContentValue<Short>("scanLevel", localRssi),
                              new DBUtil.ContentValue<Long>("scanTimestampTow", CommonUtils.GetTOW(arrivalTime))
                          });
            cur.close();
            owner.dbAdapter.updateComponentTimestamp(COMPONENT_NAME, System.currentTimeMillis()/1000);
        }

        @Override
        public final void onConnectionStateChanged(ConnectionState state, String remoteAddress) {
            // recording both connection and disconnection
            int deviceInfoRow;
            // On CONNECTED the address and start time are saved; any other state reuses the saved
            // ones, so a disconnect is matched to the last connect whatever remoteAddress it
            // carries.
            boolean isConnected = (state == ConnectionState.CONNECTED);
            if (isConnected){
                connectedAddress = remoteAddress;
                connectionStart = System.currentTimeMillis()/1000;
            }
            Cursor cur = owner.dbAdapter._database.query(true, "BluetoothInfoTable", new String[] {"rowid"}, "address= ?", new String[] {String.valueOf(connectedAddress)}, null, null, null, null);
            cur.moveToFirst();
            // An address with no info row, such as one never seen in a scan, records nothing.
            if (!cur.isAfterLast()){
                deviceInfoRow = cur.getInt(0);
                ContentValues cv = new ContentValues();
                cv.put("infoRow", deviceInfoRow);
                cv.put("connectionStart", connectionStart);
                long connectionEnd = System.currentTimeMillis()/1000;
                cv.put("connectionEnd", connectionEnd);
                cv.put("connectionStartTow", CommonUtils.GetTOW(connectionStart));
                cv.put("connectionEndTow", CommonUtils.GetTOW(connectionEnd));

                try {
                    // A connect inserts a row whose end roughly equals its start; the disconnect
                    // updates that row, found by infoRow and connectionStart, to the real end. For
                    // example, a connect at 1000 inserts (1000, 1000) and a disconnect at 1600
                    // updates it to (1000, 1600).
                    if (isConnected)
                        owner.dbAdapter._database.insert("BluetoothConnectionTable", null, cv);
                    else
                        owner.dbAdapter._database.update("BluetoothConnectionTable", cv, "infoRow =" + cur.getInt(0) + " AND connectionStart= " + connectionStart, null);
                } catch (SQLiteException e) {
                    // write failures are ignored
                }

                owner.dbAdapter.updateComponentTimestamp(COMPONENT_NAME, System.currentTimeMillis()/1000);
            }
            cur.close();
        }
    }

    @Override
    public void start() {
        // The listener is registered before the tasks start, so results from the first scan reach
        // the handler.
        BluetoothManager.theBluetoothManager().registerListener(eventHandler);
        Start();
    }

    @Override
    public void stop() {
        // The tasks are stopped before the listener is removed, so no new scan begins without a
        // listener.
        Stop();
        BluetoothManager.theBluetoothManager().unregisterListener(eventHandler);
    }

    @Override
    public long process() {
        return ProcessTask();
    }
}
