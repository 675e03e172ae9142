/*
 * Records the device's plug state from battery broadcasts into ChargingStateTable, trims that
 * table on a schedule, and provides static helpers that turn the history into charging time. The
 * data logger registers a receiver in its Start and inserts a (state, timestamp) row only when the
 * plug value changes. The truncate task runs inside a transaction and removes rows by age and by
 * count. Config lives in a ContentValues and is copied into the truncate task at start and
 * whenever setConfig runs while the plugin is active. The helpers work in sequence:
 * CacheChargeStateHistory loads the change events, GetObservedDataRange gives their span, and
 * CalculateChargeTime, called directly or through the POI and weekly-window variants, sums
 * plugged-in seconds within a range.
 */
package com.qualcomm.denali.contextEngineService;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;

import com.ralrelix.logging.TraceLogger;
import com.fenrirel.util.AppUtils;
import com.qualcomm.denali.cxsinterface.DenaliLocation;
import com.qualcomm.denali.cxsinterface.DenaliTimeWindow;

import java.util.Vector;

public class ChargingStatePluginImpl implements DenaliContextEnginePlugin {
    /**
     * The runtime class name serves as the component key for the recorded version and for
     * timestamp updates.
     */
    private final String tag = this.getClass().toString();
    private final ContentValues config = new ContentValues();

    private Context context;

    private ChargingStateDataLogger dataLogger;
    private ChargingStateTruncateTask truncateTask;

    public static final TraceLogger privateLogger = AppUtils.newTraceLogger(ChargingStatePluginImpl.class.getName());

    private DenaliDBAdapter dbAdapter;

    @Override
    public void init(Context context, DenaliDBAdapter dbAdapter) {
        this.context = context;

        // The defaults are truncation once a day (86,400,000 ms), at most about 1000 rows, and a
        // 60-day age limit.
        config.put("computeIntervalMS", 1000*60*60*24);
        config.put("computeRunTime", 0);
        config.put("logSize", 1000);
        config.put("logTimeWindowSize", 60);

        this.dbAdapter = dbAdapter;
        this.dbAdapter.recordComponentVersion(tag, "1.0.0a1");

        // The tasks' dbAdapter fields are private members of inner classes, so the outer plugin
        // can set them directly.
        dataLogger = new ChargingStateDataLogger();
        dataLogger.dbAdapter = this.dbAdapter;
        truncateTask = new ChargingStateTruncateTask();
        truncateTask.dbAdapter = dbAdapter;
    }

    @Override
    public void start() {
        // The context is handed over only at start, because the logger needs it to register its
        // broadcast receiver.
        dataLogger.context = context;
        dataLogger.Start();

        // Config values reach the tasks here, when the plugin starts, and in setConfig while it
        // runs.
        truncateTask._taskRunIntervalMS = config.getAsInteger("computeIntervalMS");
        truncateTask._taskRunTimeParam = config.getAsInteger("computeRunTime");
        truncateTask.logSize = config.getAsInteger("logSize");
        truncateTask.logTimeWindowDays = config.getAsInteger("logTimeWindowSize");
        truncateTask.Start();
    }

    @Override
    public void stop() {
        dataLogger.Stop();
        truncateTask.Stop();
    }

    @Override
    public void setConfig(String[][] cfgStringArray) {
        int len = cfgStringArray.length;
        for (int i = 0; i < len; i++) {
            // Values are stored as strings; getAsInteger below converts them back to integers.
            config.put(cfgStringArray[i][0].trim(), cfgStringArray[i][1].trim());
        }

        // New values are pushed only while the plugin is running, and only the truncate task is
        // restarted; when the plugin is stopped, start() applies them later.
        if (truncateTask.isRunning() || dataLogger.isRunning()){
            truncateTask.Stop();
            truncateTask._taskRunIntervalMS = config.getAsInteger("computeIntervalMS");
            truncateTask._taskRunTimeParam = config.getAsInteger("computeRunTime");
            truncateTask.logSize = config.getAsInteger("logSize");
            truncateTask.logTimeWindowDays = config.getAsInteger("logTimeWindowSize");
            truncateTask.Start();
        }
    }

    @Override
    public long process() {
        // Only the truncate task is scheduled here; the data logger is driven by broadcasts.
        return truncateTask.ProcessTask();
    }

    public static class ChargingStateQueryServiceHelper {
        /**
         * The state is column 0 and the timestamp column 1; the "2 ASC" ordering below refers to
         * the timestamp.
         */
        public final static String[] projection = {"state", "timestamp"};

        public static class ChargeEvent {
            public int nChargeState, nTimestamp;
        }
        public static class ChargeTime {
            public int nChargingSeconds = 0, nObservedSeconds = 0;
            public int nStatus = 0;
        }
        public static class TimeInterval {
            public int nStartTime, nEndTime;
            public TimeInterval(int startTime, int endTime){
                nStartTime = startTime;
                nEndTime = endTime;
            }
        }

        /**
         * Loads every row in timestamp order and keeps only the rows whose state differs from the
         * row before. For example, states 0,0,2,2,0 at 10,20,30,40,50 give events (0,10), (2,30)
         * and (0,50). Starting lastState at -1 keeps the first row.
         */
        public static Vector<ChargeEvent> CacheChargeStateHistory(DenaliDBAdapter dbAdapter){
            Vector<ChargeEvent> chargeBuffer = new Vector<ChargeEvent>();
            String query = SQLiteQueryBuilder.buildQueryString(false, "ChargingStateTable", projection, null, null, null, "2 ASC", null);
            if (query != null) {
                try {
                    Cursor cur = dbAdapter._database.rawQuery(query, null);


                    if (cur.moveToFirst()) {
                        int count = cur.getCount();
                        if (count != 0) {
                            int lastState = -1;
                            for (int i = 0; i < count; i++) {
                                int nChargeState = cur.getInt(0);
                                if (nChargeState != lastState) {
                                    ChargeEvent cEvent = new ChargeEvent();
                                    cEvent.nChargeState = nChargeState;
                                    cEvent.nTimestamp = cur.getInt(1);
                                    chargeBuffer.add(cEvent);
                                }
                                cur.moveToNext();
                                lastState = nChargeState;
                            }
                        }
                    }
                    cur.close();
                } catch (SQLiteException e) {
                    // query failures leave the history empty
                }
            }

            return chargeBuffer;
        }

        public static int TimeToPercentage(int chargingSeconds, int observedSeconds){
            // Integer percentage, truncated, and 0 when either input is 0; for example, 5400
            // charging seconds out of 86400 gives 6.
            return (chargingSeconds != 0 && observedSeconds != 0 ? (chargingSeconds*100/observedSeconds) : 0);
        }

        /**
         * Returns the span from the first to the last event, or null for an empty buffer.
         */
        public static TimeInterval GetObservedDataRange(Vector<ChargeEvent> chargeBuffer){
            if (chargeBuffer.size() > 0){
                ChargeEvent first = chargeBuffer.firstElement();
                ChargeEvent last = chargeBuffer.lastElement();
                if (first != null && last != null){
                    return new TimeInterval(first.nTimestamp, last.nTimestamp);
                }
            }
            return null;
        }

        /**
         * Relies on the buffer being in ascending time order: it returns the state of the last
         * event strictly before startTime, or 0 when there is none.
         */
        public static int GetInitialChargeState(Vector<ChargeEvent> chargeBuffer, int startTime){
            int nInitialChargeState = 0;
            for (ChargeEvent prevEvent: chargeBuffer) {
                if (prevEvent.nTimestamp < startTime) {
                    nInitialChargeState = prevEvent.nChargeState;
                } else{
                    break;
                }
            }
            return nInitialChargeState;
        }

        public static ChargeTime CalculateChargeTime(Vector<ChargeEvent> chargeBuffer, int nInitialChargeState, TimeInterval tWindow){
            ChargeTime result = new ChargeTime();
            result.nStatus = 0;
            result.nChargingSeconds = 0;
            // 0 serves as the "not charging" marker, so a nonzero initial state opens a charge at
            // the window start. Trace with window [100,200], initial state 0 and events (1,120),
            // (0,150), (2,180): 30 seconds are counted at 150, the charge from 180 is still open
            // at the end and adds 20, giving 50 charging out of 100 observed seconds.
            int nChargeBeginTime = (nInitialChargeState == 0? 0 : tWindow.nStartTime), nChargeEndTime = 0;
            for (ChargeEvent cEvent: chargeBuffer){
                // Events after the window end the loop early, which is only correct because the
                // buffer is time-ordered.
                if (cEvent.nTimestamp > tWindow.nEndTime){
                    break;
                }
                if (cEvent.nTimestamp >= tWindow.nStartTime) {
                    // states 1 and 2 mean the device is plugged in
                    if (1 == cEvent.nChargeState ||
                        2 == cEvent.nChargeState) {
                        nChargeBeginTime = cEvent.nTimestamp;
                        nChargeEndTime = 0;
                    } else if (nChargeBeginTime != 0) {
                        nChargeEndTime = cEvent.nTimestamp;
                        result.nChargingSeconds += (nChargeEndTime - nChargeBeginTime);
                        nChargeBeginTime = 0;
                    }
                }
            }

            // An open charge at the end of the loop is counted up to the window end.
            if (nChargeBeginTime != 0 && nChargeEndTime == 0){
                result.nChargingSeconds += (tWindow.nEndTime - nChargeBeginTime);
            }
            result.nObservedSeconds = tWindow.nEndTime - tWindow.nStartTime;
            return result;
        }

        /**
         * The status starts at 1 and remains 1 when the POI maps to no cluster (negative id) or no
         * visit overlaps the window. It becomes CalculateChargeTime's status when a visit
         * overlaps, 3 when the query string is null and 4 on a database error. Each visit is
         * clipped to the window; for example, visit [800,2000] in window [1000,5000] is measured
         * as [1000,2000].
         */
        public static ChargeTime CalculateChargeTimeAtPOI(Vector<ChargeEvent> chargeBuffer, DenaliDBAdapter dbAdapter, TimeInterval timeWindow, DenaliLocation poi) {
            ChargeTime chargeTime = new ChargeTime();
            chargeTime.nStatus = 1;

            int poiClusterId = CommonUtils.POIToClusterId(dbAdapter, poi);
            if (poiClusterId >= 0) {
                String query = SQLiteQueryBuilder.buildQueryString(false,
                                                                   "VUInferenceEngineDurations",
                                                                   new String[]{
                                                                       "clusterId",
                                                                       "startTime",
                                                                       "endTime"
                                                                   },
                                                                   "clusterId=" + poiClusterId,
                                                                   null,
                                                                   null,
                                                                   "2 ASC",
                                                                   null
                                                                  );

                if (query != null) {
                    try {
                        Cursor cur = dbAdapter._database.rawQuery(query, null);

                        int totalObservedTime = 0, totalChargingTime = 0;
                        while (cur.moveToNext()) {
                            final int visitStart = cur.getInt(1);
                            final int visitEnd = cur.getInt(2);

                            final int subPeriodStartTime = (visitStart < timeWindow.nStartTime? timeWindow.nStartTime : visitStart);
                            final int subPeriodEndTime = (visitEnd > timeWindow.nEndTime? timeWindow.nEndTime : visitEnd);
                            if (subPeriodEndTime > subPeriodStartTime) {
                                final int initialChargeStateAtPOI = GetInitialChargeState(chargeBuffer, subPeriodStartTime);
                                final ChargeTime visitChargeTime = CalculateChargeTime(chargeBuffer, initialChargeStateAtPOI, new TimeInterval(subPeriodStartTime, subPeriodEndTime));
                                chargeTime.nStatus = visitChargeTime.nStatus;
                                totalObservedTime += visitChargeTime.nObservedSeconds;
                                totalChargingTime += visitChargeTime.nChargingSeconds;
                            }
                        }
                        cur.close();
                        chargeTime.nChargingSeconds = totalChargingTime;
                        chargeTime.nObservedSeconds = totalObservedTime;
                    }  catch (SQLiteException e) {
                        chargeTime.nStatus = 4;
                    }
                } else {
                    chargeTime.nStatus = 3;
                }
            }

            return chargeTime;
        }

        public static ChargeTime CalculateChargeTimeDuringTimeWindow(Vector<ChargeEvent> chargeBuffer, TimeInterval rawDataTimeWindow, DenaliTimeWindow denaliTimeWindow){
            ChargeTime chargeTime = new ChargeTime();
            chargeTime.nStatus = 0;

            // Subtracting GetTOW from the raw start gives the base to which the window's weekly
            // offset measureWindow[0] is added.
            int currentWeek = (int)(rawDataTimeWindow.nStartTime - CommonUtils.GetTOW(rawDataTimeWindow.nStartTime));
            long[] measureWindow = new long[2];
            CommonUtils.DenaliTimeWindowToSeconds(denaliTimeWindow, measureWindow);
            int subPeriodStartTime = (int) measureWindow[0] + currentWeek;
            // If the first occurrence would begin at or after the end of the raw data, it is moved
            // back one week so that the loop can reach an occurrence that overlaps.
            if (subPeriodStartTime >= rawDataTimeWindow.nEndTime){
                subPeriodStartTime -= CommonUtils.SECONDS_PER_WEEK;
            }
            // The length is in window units of SECONDS_PER_DAY / nResolution seconds, using
            // integer division; with 86400 seconds per day, nResolution 24 and nWindowLength 2,
            // the window is 7200 seconds.
            int subPeriodEndTime = subPeriodStartTime + denaliTimeWindow.nWindowLength*(CommonUtils.SECONDS_PER_DAY/denaliTimeWindow.nResolution);
            // Steps one week at a time and sums each occurrence that overlaps the raw data; only
            // the end of each occurrence is clipped, not its start.
            while(subPeriodStartTime < rawDataTimeWindow.nEndTime){
                if (subPeriodEndTime >= rawDataTimeWindow.nStartTime && subPeriodStartTime <= rawDataTimeWindow.nEndTime) {
                    int initialChargestateInTw = GetInitialChargeState(chargeBuffer, subPeriodStartTime);
                    // Charging and observed time are measured only up to the raw data end.
                    final ChargeTime tWindowChargeTime = CalculateChargeTime(chargeBuffer, initialChargestateInTw, new TimeInterval(subPeriodStartTime, Math.min(subPeriodEndTime, rawDataTimeWindow.nEndTime)));
                    chargeTime.nStatus = tWindowChargeTime.nStatus;
                    chargeTime.nObservedSeconds += tWindowChargeTime.nObservedSeconds;
                    chargeTime.nChargingSeconds += tWindowChargeTime.nChargingSeconds;
                }
                subPeriodStartTime += CommonUtils.SECONDS_PER_WEEK;
                subPeriodEndTime += CommonUtils.SECONDS_PER_WEEK;
            }

            return chargeTime;
        }
    }

    class ChargingStateDataLogger extends DenaliContextEngineRecurringTask {
        public TraceLogger logger = AppUtils.newTraceLogger(ChargingStateDataLogger.class.getName());

        final ChargingStatePluginImpl getPlugin(){
            return ChargingStatePluginImpl.this;
        }

        private Context context;
        /**
         * Start resets this to -1, which no plug value equals, so the first broadcast after start
         * always writes a row.
         */
        private int lastPlugged;
        private DenaliDBAdapter dbAdapter;
        private BatteryNotificationReceiver batteryReceiver;
        public class BatteryNotificationReceiver extends BroadcastReceiver {
            private ChargingStateDataLogger owner = ChargingStateDataLogger.this;
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra("plugged")){
                    // The plugged extra of ACTION_BATTERY_CHANGED is 0 when unplugged and
                    // otherwise the plug type.
                    int plugged = intent.getIntExtra("plugged", 0);
                    if (plugged != lastPlugged) {
                        lastPlugged = plugged;
                        try {
                            ContentValues cv = new ContentValues();
                            cv.put("state", plugged);
                            cv.put("timestamp", System.currentTimeMillis() / 1000);
                            dbAdapter._database.insert("ChargingStateTable", null, cv);
                            dbAdapter.updateComponentTimestamp(getPlugin().tag, System.currentTimeMillis() / 1000);
                        }
                        catch (SQLiteException e) {
                            // write failures are ignored
                        }
                    }
                }
            }
        }

        @Override
        public void Start() {
            // The table is created on each start, not in init, and a failure here is ignored.
            lastPlugged = -1;
            try {
                DBUtil.create(dbAdapter._database, "ChargingStateTable", DenaliContextEngineConstants.ChargingStateTableSchema);
            } catch (SQLiteException e) {
                // table setup failures are ignored
            }

            IntentFilter batIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            batteryReceiver = new BatteryNotificationReceiver();
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
            // battery intent right away and records the state at start.
            context.registerReceiver(batteryReceiver, batIntentFilter);
        }

        @Override
        public void Stop() {
            // Only the receiver is removed; calling this without a prior Start makes
            // unregisterReceiver throw.
            context.unregisterReceiver(batteryReceiver);
        }
    }

    class ChargingStateTruncateTask extends DenaliContextEngineRecurringTask{
        private DenaliDBAdapter dbAdapter;
        int logSize, logTimeWindowDays;
        private TraceLogger logger = AppUtils.newTraceLogger(ChargingStateTruncateTask.class.getName());

        @Override
        public boolean Run(){
            // The select and the delete share one transaction; on a SQLiteException the method
            // returns false, and endTransaction without setTransactionSuccessful rolls back.
            dbAdapter._database.beginTransaction();
            try{
                // Age cutoff in epoch seconds; the default 60 days is 5,184,000 seconds.
                int cutOff = (int) (System.currentTimeMillis()/1000) - logTimeWindowDays*CommonUtils.SECONDS_PER_DAY;
                // With OFFSET logSize, this reads the timestamp of the (logSize+1)th newest row;
                // with fewer rows the cursor is empty and only the age cutoff applies.
                String query = "SELECT timestamp FROM ChargingStateTable ORDER BY timestamp DESC LIMIT 1 OFFSET " + logSize;

                Cursor cur = dbAdapter._database.rawQuery(query, null);
                // Whichever cutoff is later wins. For example, with logSize 1000 and 1500 recent
                // rows, rows older than the 1001st newest timestamp are deleted, leaving about
                // 1001 rows plus any that share that timestamp.
                if (cur.moveToFirst()) {
                    int cursorTimestamp = cur.getInt(0);
                    // keep at least the newest logSize entries
                    if (cursorTimestamp > cutOff) {
                        cutOff = cursorTimestamp;
                    }
                }
                cur.close();

                dbAdapter._database.delete("ChargingStateTable", "timestamp < " + cutOff, null);

                dbAdapter._database.setTransactionSuccessful();
            }
            catch (SQLiteException e) {
                return false;
            }
            finally{
                dbAdapter._database.endTransaction();
            }

            return true;
        }
    }
}
