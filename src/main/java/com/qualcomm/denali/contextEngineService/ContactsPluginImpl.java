/*
 * Mirrors the device call log and the SMS inbox and sent boxes into the local
 * ContactsInteractionsTable, then answers "top contacts" and "top phone numbers" rankings over
 * that table. The init method sets default config and creates a SyncTask, and start copies the
 * config into that task, starts it and creates the two query services. Each task run rebuilds the
 * table, syncs calls and then SMS, and drops rows older than the window. It records a component
 * timestamp only when both syncs succeed. The query services build a grouped COUNT(*) query
 * through ContactsQueryBuilder and copy its rows into a ContactsQueryResult, whose nTimeStamp and
 * nConfidence come from that timestamp.
 */
package com.qualcomm.denali.contextEngineService;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.CallLog.Calls;

import com.fenrirel.util.AppUtils;
import com.qualcomm.denali.contextEngineService.CommonUtils.ContactIdentifier;
import com.qualcomm.denali.cxsinterface.ContactsQueryInterface;
import com.qualcomm.denali.cxsinterface.ContactsQueryResult;
import com.qualcomm.denali.cxsinterface.DenaliContextEngineServiceConstants;
import com.qualcomm.denali.cxsinterface.DenaliLocation;
import com.qualcomm.denali.cxsinterface.DenaliTimeWindow;
import com.qualcomm.denali.cxsinterface.PhoneNumbersQueryInterface;

/**
 * Callers must run init before start, setConfig or process, because all three use syncTask, which
 * init creates. Both query-service getters return null until start runs, and every start replaces
 * both services with new instances.
 */
public class ContactsPluginImpl implements DenaliContextEnginePlugin {
    public static final com.ralrelix.logging.TraceLogger privateLogger = AppUtils.newTraceLogger(ContactsPluginImpl.class.getName());

    /**
     * This is the key for the version recorded in init, the sync timestamp written by SyncTask and
     * the timestamp read back by every query method. Class.toString gives "class " plus the full
     * class name.
     */
    private final String componentName = getClass().toString();
    private ContactsQueryService contactsService;
    private PhoneNumbersQueryService phoneNumbersService;
    private DenaliDBAdapter dbAdapter;
    private Context context;
    /**
     * This holds the Integer defaults from init and any String overrides from setConfig. start
     * reads both kinds back through getAsInteger, which converts string values.
     */
    private final ContentValues configValues = new ContentValues();
    private SyncTask syncTask;

    /**
     * The recurring job that fills ContactsInteractionsTable. Its scheduling fields are set by
     * start, and process drives it through ProcessTask.
     */
    class SyncTask extends DenaliContextEngineRecurringTask {
        private final com.ralrelix.logging.TraceLogger logger = AppUtils.newTraceLogger(SyncTask.class.getName());

        private ContactsPluginImpl plugin = ContactsPluginImpl.this;
        /**
         * This field shadows the outer plugin's dbAdapter and is set by init just after
         * construction, so Run must not be reached before init.
         */
        private DenaliDBAdapter dbAdapter;
        /**
         * The purge window in seconds. The default of 2592000 is 30 × 86400, or 30 days, and start
         * overwrites it from dataLoggerWindowSeconds.
         */
        public int windowSeconds = 2592000;

        @Override
        public boolean Run() {
            boolean bResult = false;

            try {
                // The table is rebuilt through DBUtil.recreate with the interaction schema before
                // any rows are inserted. If that throws, neither sync runs and the run reports
                // false.
                DBUtil.recreate(dbAdapter._database, "ContactsInteractionsTable",
                        DenaliContextEngineConstants.ContactsInteractionTableSchema);
            } catch (SQLiteException e) {
                return bResult;
            }

            // SMS sync runs only after the call log sync succeeds, so a call-log failure leaves
            // the SMS rows unwritten for this run.
            bResult = this.syncCallLog();
            if (bResult) {
                bResult = this.syncSms();
                if (bResult) {
                    // The timestamp is stored in epoch seconds and only after both syncs succeed.
                    // The query methods give confidence 1 for any value other than -1.
                    this.dbAdapter.updateComponentTimestamp(this.plugin.componentName, System.currentTimeMillis() / 1000);
                }
            }

            return bResult;
        }

        private boolean syncCallLog() {
            boolean bResult = false;

            String[] projection = {
                    Calls.NUMBER,
                    Calls.DATE,
                    Calls.TYPE,
                    Calls.DURATION
            };

            ContentResolver cr = this.plugin.context.getContentResolver();
            // The projection order fixes the column indices read below: 0 is the number, 1 the
            // date in milliseconds, 2 the call type and 3 the duration.
            Cursor c = cr.query(Calls.CONTENT_URI, projection, null, null, Calls.DATE + " DESC");

            // A null cursor returns false before any purge, so old rows stay until a later run.
            if (c == null) {
                return bResult;
            }

            int nCallLogEntryCount = c.getCount();
            if (nCallLogEntryCount == 0) { // Success; but no interactions
                bResult = true;
            } else {
                // All rows go into one transaction, and endTransaction in the finally block
                // commits only if setTransactionSuccessful was reached.
                dbAdapter._database.beginTransaction();

                try {
                    while (c.moveToNext()) {
                        String strNumber = c.getString(0);
                        // Every call row looks up its contact by the raw number, while the stored
                        // number is the cleaned form.
                        ContactIdentifier contactIdentifier = CommonUtils.ContactIdentiferByPhoneNumber(plugin.context, strNumber);
                        long nTimestamp = c.getLong(1) / 1000; // Epoch time of call, seconds
                        // normalizedTime is the column the query time-window filter tests, so the
                        // raw timestamp only serves the purge and the place join.
                        long nNormalizedTime = CommonUtils.GetTOW(nTimestamp);

                        int nPhoneLogType = c.getInt(2);
                        int nType;
                        // Types are single bits (1, 2, 4, with SMS using 8 and 16), so buildQuery
                        // can test each mask bit on its own. For example, an incoming call is
                        // stored as 1, an outgoing call as 2, and any other call-log type as 4.
                        if(Calls.INCOMING_TYPE == nPhoneLogType) {
                            nType = 1;
                        } else if(Calls.OUTGOING_TYPE == nPhoneLogType) {
                            nType = 2;
                        } else {
                            // every other call log type is stored as type 4
                            nType = 4;
                        }

                        ContentValues values = new ContentValues();
                        values.put("contactId", contactIdentifier.nContactId);
                        values.put("lookupKey", contactIdentifier.lookupKey);
                        values.put("number", CommonUtils.CleanPhoneNumber(strNumber));
                        values.put("timestamp", nTimestamp);
                        values.put("normalizedTime", nNormalizedTime);
                        values.put("length", c.getInt(3));
                        values.put("type", nType);
                        dbAdapter._database.insert("ContactsInteractionsTable", null, values);
                    }

                    dbAdapter._database.setTransactionSuccessful();
                    bResult = true;
                } catch (SQLiteException e) {
                    // the transaction is rolled back and the sync reports failure
                } finally {
                    dbAdapter._database.endTransaction();
                }

            }

            // The purge runs on success, on an empty log and after a failed transaction, but not
            // on a null cursor.
            purgeOldInteractions();
            c.close();

            return bResult;
        }

        /**
         * Inserts one row per inbox or sent message. Returns true only if every box with messages
         * was written without an SQLite error, and false if a box's cursor is null.
         */
        private boolean syncSms() {
            boolean bResult = false;

            Uri mSmsQueryUri = Uri.parse("content://sms");
            // Index 0 of this array is the inbox and index 1 is sent, and the loop below maps each
            // index to a type by that position.
            Uri smsUris[] = { Uri.withAppendedPath(mSmsQueryUri, "inbox"),
                    Uri.withAppendedPath(mSmsQueryUri, "sent") };
            // Column 1 is the address and column 2 the date in milliseconds; _id is used only for
            // the sort order.
            String[] projection = { "_id", "address", "date" };

            ContentResolver cr = this.plugin.context.getContentResolver();
            // The bound covers exactly the two entries of smsUris. Adding a box means changing
            // both the array and this bound.
            for (int i = 0; i <= 1; i++) {
                Cursor c = cr.query(smsUris[i], projection, null, null, "_id ASC");
                // A null cursor returns at once without a purge, even if the inbox was already
                // written, so false here can follow committed inbox rows.
                if (c == null) {
                    return false;
                }

                // An empty box counts as success and still purges before moving on to the next
                // box.
                if (c.getCount() == 0) { // Success; but no interactions
                    bResult = true;
                    purgeOldInteractions();
                    c.close();
                    continue;
                }

                // inbox messages are type 8, sent messages type 16
                int nType = i == 0 ? 8 : 16;

                // Each box gets its own transaction, so an error in the sent box does not roll
                // back the inbox rows already committed.
                dbAdapter._database.beginTransaction();

                try {
                    while (c.moveToNext()) {
                        long nTimestamp = c.getLong(2) / 1000;
                        long nNormalizedTime = CommonUtils.GetTOW(nTimestamp);

                        String strPhoneNumber = c.getString(1);
                        // A message with no address keeps a freshly constructed ContactIdentifier,
                        // so its contactId and lookupKey come from that class's defaults.
                        ContactIdentifier contactIdentifier = new ContactIdentifier();
                        if (null != strPhoneNumber) {
                            contactIdentifier = CommonUtils.ContactIdentiferByPhoneNumber(plugin.context, strPhoneNumber);
                        } else {
                            // The literal "Unknown" is what gets cleaned and stored as the number
                            // when the address is null.
                            strPhoneNumber = "Unknown";
                        }

                        ContentValues values = new ContentValues();
                        values.put("contactId", contactIdentifier.nContactId);
                        values.put("lookupKey", contactIdentifier.lookupKey);
                        values.put("number", CommonUtils.CleanPhoneNumber(strPhoneNumber));
                        values.put("timestamp", nTimestamp);
                        values.put("normalizedTime", nNormalizedTime);
                        // Messages have no duration, so length is always 0 for types 8 and 16.
                        values.put("length", 0);
                        values.put("type", nType);
                        dbAdapter._database.insert("ContactsInteractionsTable", null, values);
                    }

                    dbAdapter._database.setTransactionSuccessful();
                    bResult = true;
                } catch (SQLiteException e) {
                    bResult = false;
                } finally {
                    dbAdapter._database.endTransaction();
                }

                this.purgeOldInteractions();
                c.close();
                // After a failed inbox transaction the sent box is skipped, and the method returns
                // false.
                if (!bResult) {
                    break;
                }
            }

            return bResult;
        }

        private void purgeOldInteractions() {
            // Integer milliseconds are divided as a double and truncated back to whole seconds,
            // matching the seconds stored in the timestamp column.
            long TimeNowSeconds = (long) (System.currentTimeMillis() / 1000.0);
            // For example, with the clock at 3,000,000 s and the default window, the cutoff is
            // 3,000,000 − 2,592,000 = 408,000, and rows with a timestamp below that are deleted.
            long oldestTimestamp = TimeNowSeconds - windowSeconds;

            try {
                // The cutoff is a long built into the SQL text, so no bind arguments are needed.
                this.dbAdapter._database.delete("ContactsInteractionsTable",
                        "timestamp < " + oldestTimestamp, null
                );
            } catch (SQLiteException e) {
                // old rows are left in place until the next run
            }
        }
    }

    /**
     * Returns null before the first start, and a new instance after each start or restart.
     */
    public ContactsQueryService get_contactsQueryService() {
        return contactsService;
    }

    public PhoneNumbersQueryService get_phoneNumbersQueryService() {
        return phoneNumbersService;
    }

    @Override
    public void init(Context context, DenaliDBAdapter dbAdapter) {
        this.context = context;

        // Set default values for configuration values
        configValues.put("computeIntervalMS", Integer.valueOf(86400000));
        // This value is copied unchanged into the task's _taskRunTimeParam.
        configValues.put("computeRunTime", Integer.valueOf(0));
        // Defaults are 86400000 ms (24 h) between runs and 120000 ms (2 min) before a retry.
        configValues.put("computeRetryIntervalMS", Integer.valueOf(120000));
        configValues.put("dataLoggerWindowSeconds", Integer.valueOf(2592000));

        this.dbAdapter = dbAdapter;
        // The component version is written under componentName, the same key the sync timestamp
        // uses.
        this.dbAdapter.recordComponentVersion(this.componentName, "1.0.0a1");

        syncTask = new SyncTask();
        // The task gets the adapter here, not in its constructor, so it cannot run before init.
        syncTask.dbAdapter = this.dbAdapter;
    }

    @Override
    public void start() {
        // apply values from config
        syncTask._taskRunIntervalMS = configValues.getAsInteger("computeIntervalMS").intValue();
        // Each getAsInteger here unboxes its result, so each of these four keys must hold a value
        // that converts to an integer.
        syncTask._taskRunTimeParam = configValues.getAsInteger("computeRunTime").intValue();
        syncTask._taskRetryDelayMS = configValues.getAsInteger("computeRetryIntervalMS").intValue();
        // This value is read into SyncTask.windowSeconds, which changes the cutoff used by every
        // later purge.
        syncTask.windowSeconds = configValues.getAsInteger("dataLoggerWindowSeconds");

        // The task is started before the query services exist, so for a short time the getters may
        // still return null or the previous instances.
        syncTask.Start();

        // init query services
        contactsService = new ContactsQueryService();
        // Both services read through ContactsPluginImpl.this, so they share this plugin's
        // dbAdapter and componentName.
        phoneNumbersService = new PhoneNumbersQueryService();
    }

    @Override
    public void stop() {
        // This does not clear the query services, which keep answering from the table as it
        // stands.
        syncTask.Stop();
    }

    @Override
    public void setConfig(String[][] configStringArray) {
        // Each inner array must hold at least a key at index 0 and a value at index 1. Both are
        // trimmed, any key is accepted, and a repeated key keeps the last value.
        int nArrayLength = configStringArray.length;
        for (int i = 0; i < nArrayLength; i++) {
            configValues.put(configStringArray[i][0].trim(), configStringArray[i][1].trim());
        }

        // A running task is restarted with the new values. A stopped task stays stopped after a
        // config change.
        if (syncTask.isRunning()) {
            // The task is stopped before start reapplies all config values to it, and start then
            // replaces both query services too.
            syncTask.Stop();
            start();
        }
    }

    @Override
    public long process() {
        // The return value is whatever the task's ProcessTask reports, passed through unchanged.
        return syncTask.ProcessTask();
    }

    /**
     * Ranks interactions by contact, grouping on contactId. Rows whose contactId is not above 0
     * are excluded by buildQuery.
     */
    public class ContactsQueryService implements ContactsQueryInterface {
        private ContactsPluginImpl plugin = ContactsPluginImpl.this;

        @Override
        public ContactsQueryResult GetTopContactsByNumberOfCalls(int nInteractionMask, DenaliLocation POI,
                DenaliTimeWindow timeWindow, int nLimit) {
            ContactsQueryResult cqResult = new ContactsQueryResult();
            // Every query method starts the same way. It sets the timestamp and confidence, sets
            // status 1 and clears the results.
            cqResult.nTimeStamp = this.plugin.dbAdapter.getComponentTimestamp(this.plugin.componentName);
            // A timestamp of -1 gives confidence 0, and any other value gives confidence 1.
            cqResult.nConfidence = (cqResult.nTimeStamp == -1 ? 0 : 1);
            // Status 1 is only the starting value. Every path that returns sets 3 (no query was
            // built), 0 (the query ran) or 4 (SQLiteException). An IllegalArgumentException from
            // buildQuery is not caught.
            cqResult.nStatus = 1;
            cqResult.setResultCount(0);
            try {
                // For example, a mask of 0x1B (27) gives 27 & 7 = 3, which keeps types 1 and 2. A
                // mask with only the SMS bits gives 0 and so status 3.
                int type = nInteractionMask & 7; // Mask out everything but calls
                String q = null;
                if(type != 0) {
                    q = ContactsQueryBuilder.buildQuery(this.plugin.dbAdapter, "contactId",
                        type, POI, timeWindow, nLimit);
                }
                if(q == null) {
                    cqResult.nStatus = 3;
                } else {
                    Cursor c = this.plugin.dbAdapter._database.rawQuery(q, null);
                    cqResult.nStatus = 0;
                    // An empty result leaves status 0 with a count of 0.
                    if (c.moveToFirst()) {
                        int nRetCount = c.getCount();
                        // A limit of -1 means no cap. A positive limit caps the rows both in SQL
                        // and here, while a limit of 0 passes no LIMIT to SQL but copies zero
                        // rows.
                        if (nLimit != -1) {
                            nRetCount = Math.min(nRetCount, nLimit);
                        }
    
                        cqResult.setResultCount(nRetCount);
    
                        // The cursor columns follow queryColumns: 0 contactId, 1 lookupKey, 2
                        // number, 3 the count. Since nRetCount never exceeds getCount, each
                        // moveToNext lands on a valid row.
                        for (int i = 0; i < nRetCount; i++) {
                            cqResult.results[i].nContactId = c.getLong(0);
                            cqResult.results[i].lookupKey = new String(c.getString(1));
                            cqResult.results[i].phoneNumber = new String(c.getString(2));
                            cqResult.results[i].nNumInteractions = c.getInt(3);
                            c.moveToNext();
                        }
                    }

                    c.close();
                }

            } catch (SQLiteException e) {
                // Any results copied before the exception stay in the result object alongside
                // status 4.
                cqResult.nStatus = 4;
            }

            return cqResult;
        }

        @Override
        public ContactsQueryResult GetTopContactsByNumberOfMessages(int nInteractionMask, DenaliLocation POI,
                DenaliTimeWindow timeWindow, int nLimit) {
            ContactsQueryResult cqResult = new ContactsQueryResult();
            cqResult.nTimeStamp = this.plugin.dbAdapter.getComponentTimestamp(this.plugin.componentName);
            cqResult.nConfidence = (cqResult.nTimeStamp == -1 ? 0 : 1);
            cqResult.nStatus = 1;
            cqResult.setResultCount(0);

            try {
                // 0x18 keeps bits 8 and 16, the inbox and sent types. For example, 0x1B gives
                // 0x18, so both boxes are counted.
                int type = nInteractionMask & 0x18; // Mask out everything but SMS
                String q = null;
                if(type != 0) {
                    q = ContactsQueryBuilder.buildQuery(this.plugin.dbAdapter, "contactId",
                        type, POI, timeWindow, nLimit);                    
                }
                if(q == null) {
                    cqResult.nStatus = 3;
                } else {
                    Cursor c = this.plugin.dbAdapter._database.rawQuery(q, null);
                    cqResult.nStatus = 0;

                    if (c.moveToFirst()) {
                        int nRetCount = c.getCount();
                        if (nLimit != -1) {
                            nRetCount = Math.min(nRetCount, nLimit);
                        }

                        cqResult.setResultCount(nRetCount);

                        for (int i = 0; i < nRetCount; i++) {
                            cqResult.results[i].nContactId = c.getLong(0);
                            cqResult.results[i].lookupKey = new String(c.getString(1));
                            cqResult.results[i].phoneNumber = new String(c.getString(2));
                            cqResult.results[i].nNumInteractions = c.getInt(3);
                            c.moveToNext();
                        }
                    }

                    c.close();
                }
            } catch (SQLiteException e) {
                cqResult.nStatus = 4;
            }

            return cqResult;
        }

        @Override
        public ContactsQueryResult GetTopContactsByNumberOfInteractions(DenaliLocation POI,
                DenaliTimeWindow timeWindow, int nLimit) {
            ContactsQueryResult cqResult = new ContactsQueryResult();
            cqResult.nTimeStamp = this.plugin.dbAdapter.getComponentTimestamp(this.plugin.componentName);
            cqResult.nConfidence = (cqResult.nTimeStamp == -1 ? 0 : 1);
            cqResult.nStatus = 1;
            cqResult.setResultCount(0);

            try {
                // A type mask of 0 makes buildQuery add no type filter, so calls and messages are
                // counted together.
                String q = ContactsQueryBuilder.buildQuery(this.plugin.dbAdapter,
                    "contactId", 0, POI, timeWindow, nLimit);
                if(q == null) {
                    cqResult.nStatus = 3;
                } else {
                    Cursor c = this.plugin.dbAdapter._database.rawQuery(q, null);
                    cqResult.nStatus = 0;

                    if (c.moveToFirst()) {
                        int nRetCount = c.getCount();
                        if (nLimit != -1) {
                            nRetCount = Math.min(nRetCount, nLimit);
                        }

                        cqResult.setResultCount(nRetCount);

                        for (int i = 0; i < nRetCount; i++) {
                            cqResult.results[i].nContactId = c.getLong(0);
                            cqResult.results[i].lookupKey = new String(c.getString(1));
                            cqResult.results[i].phoneNumber = new String(c.getString(2));
                            cqResult.results[i].nNumInteractions = c.getInt(3);
                            c.moveToNext();
                        }
                    }

                    c.close();
                }
            } catch (SQLiteException e) {
                cqResult.nStatus = 4;
            }
            return cqResult;
        }
    }

    /**
     * Same ranking as ContactsQueryService, but grouped on the stored number, so interactions with
     * no resolved contact can still rank.
     */
    public class PhoneNumbersQueryService implements PhoneNumbersQueryInterface {
        private ContactsPluginImpl plugin = ContactsPluginImpl.this;

        @Override
        public ContactsQueryResult GetTopPhoneNumbersByNumberOfCalls(int nInteractionMask, DenaliLocation POI,
                DenaliTimeWindow timeWindow, int nLimit) {
            ContactsQueryResult cqResult = new ContactsQueryResult();
            cqResult.nTimeStamp = this.plugin.dbAdapter.getComponentTimestamp(this.plugin.componentName);
            cqResult.nConfidence = (cqResult.nTimeStamp == -1 ? 0 : 1);
            cqResult.nStatus = 1;
            cqResult.setResultCount(0);

            try {
                int type = nInteractionMask & 7; // Mask out everything but calls
                String q = null;
                if(type != 0) {
                    // Grouping by "number" also makes the builder's where clause "(number>0)".
                    q = ContactsQueryBuilder.buildQuery(this.plugin.dbAdapter, "number",
                        type, POI, timeWindow, nLimit);
                }
                if(q == null) {
                    cqResult.nStatus = 3;
                } else {
                    Cursor c = this.plugin.dbAdapter._database.rawQuery(q, null);
                    cqResult.nStatus = 0;
                    if (c.moveToFirst()) {
                        int nRetCount = c.getCount();
                        if (nLimit != -1) {
                            nRetCount = Math.min(nRetCount, nLimit);
                        }
    
                        cqResult.setResultCount(nRetCount);
    
                        for (int i = 0; i < nRetCount; i++) {
                            cqResult.results[i].nContactId = c.getLong(0);
                            cqResult.results[i].lookupKey = new String(c.getString(1));
                            cqResult.results[i].phoneNumber = new String(c.getString(2));
                            cqResult.results[i].nNumInteractions = c.getInt(3);
                            c.moveToNext();
                        }
                    }
                    c.close();
                }
            } catch (SQLiteException e) {
                cqResult.nStatus = 4;
            }

            return cqResult;
        }

        @Override
        public ContactsQueryResult GetTopPhoneNumbersByNumberOfMessages(int nInteractionMask, DenaliLocation POI,
                DenaliTimeWindow timeWindow, int nLimit) {
            ContactsQueryResult cqResult = new ContactsQueryResult();
            cqResult.nTimeStamp = this.plugin.dbAdapter.getComponentTimestamp(this.plugin.componentName);
            cqResult.nConfidence = (cqResult.nTimeStamp == -1 ? 0 : 1);
            cqResult.nStatus = 1;
            cqResult.setResultCount(0);

            try {
                int type = nInteractionMask & 0x18; // Mask out everything but SMS
                String q = null;
                if(type != 0) {
                    q = ContactsQueryBuilder.buildQuery(this.plugin.dbAdapter, "number",
                        type, POI, timeWindow, nLimit);                    
                }
                if(q == null) {
                    cqResult.nStatus = 3;
                } else {
                    Cursor c = this.plugin.dbAdapter._database.rawQuery(q, null);
                    cqResult.nStatus = 0;

                    if (c.moveToFirst()) {
                        int nRetCount = c.getCount();
                        if (nLimit != -1) {
                            nRetCount = Math.min(nRetCount, nLimit);
                        }

                        cqResult.setResultCount(nRetCount);

                        for (int i = 0; i < nRetCount; i++) {
                            cqResult.results[i].nContactId = c.getLong(0);
                            cqResult.results[i].lookupKey = new String(c.getString(1));
                            cqResult.results[i].phoneNumber = new String(c.getString(2));
                            cqResult.results[i].nNumInteractions = c.getInt(3);
                            c.moveToNext();
                        }
                    }

                    c.close();
                }
            } catch (SQLiteException e) {
                cqResult.nStatus = 4;
            }

            return cqResult;
        }

        @Override
        public ContactsQueryResult GetTopPhoneNumbersByNumberOfInteractions(DenaliLocation POI,
                DenaliTimeWindow timeWindow, int nLimit) {
            ContactsQueryResult cqResult = new ContactsQueryResult();
            cqResult.nTimeStamp = this.plugin.dbAdapter.getComponentTimestamp(this.plugin.componentName);
            cqResult.nConfidence = (cqResult.nTimeStamp == -1 ? 0 : 1);
            cqResult.nStatus = 1;
            cqResult.setResultCount(0);

            try {
                // Every interaction type counts here, grouped per number.
                String q = ContactsQueryBuilder.buildQuery(this.plugin.dbAdapter, "number",
                    0, POI, timeWindow, nLimit);
                if(q == null) {
                    cqResult.nStatus = 3;
                } else {
                    Cursor c = this.plugin.dbAdapter._database.rawQuery(q, null);
                    cqResult.nStatus = 0;

                    if (c.moveToFirst()) {
                        int nRetCount = c.getCount();
                        if (nLimit != -1) {
                            nRetCount = Math.min(nRetCount, nLimit);
                        }

                        cqResult.setResultCount(nRetCount);

                        for (int i = 0; i < nRetCount; i++) {
                            cqResult.results[i].nContactId = c.getLong(0);
                            cqResult.results[i].lookupKey = new String(c.getString(1));
                            cqResult.results[i].phoneNumber = new String(c.getString(2));
                            cqResult.results[i].nNumInteractions = c.getInt(3);
                            c.moveToNext();
                        }
                    }
                    c.close();
                }
            } catch (SQLiteException e) {
                cqResult.nStatus = 4;
            }

            return cqResult;
        }
    }

    /**
     * Builds the SQL string for all six query methods from a grouping column, a type mask, a place
     * and a time window.
     */
    final static class ContactsQueryBuilder {
        /**
         * COUNT(*) is result column 4, which the "4 DESC" order refers to. lookupKey and number
         * are not grouped, so SQLite fills them from one row of each group.
         */
        private static String[] queryColumns = new String[] {
            "contactId", "lookupKey", "number", "COUNT(*)"
        };

        /**
         * Returns null when a specific POI maps to no cluster, which callers report as status 3.
         * POI and dtWindow must be non-null, since equals is called on them.
         */
        public static String buildQuery(DenaliDBAdapter _dbAdapter, String groupBy, int nTypeMask,
            DenaliLocation POI, DenaliTimeWindow dtWindow, int nLimit) throws IllegalArgumentException {
            int clusterId = -1;

            // AnyPOI skips the place lookup and leaves clusterId at -1, so no join is added.
            if (!POI.equals(DenaliContextEngineServiceConstants.AnyPOI)) {
                clusterId = CommonUtils.POIToClusterId(_dbAdapter, POI);
                if (clusterId < 0) {
                    return null;
                }
            }

            StringBuffer tables = new StringBuffer("ContactsInteractionsTable");
            if (clusterId >= 0) {
                // The join with the durations table is aliased vd, and the where clause below
                // links the two tables by time.
                tables.append(",VUInferenceEngineDurations vd");
            }

            // groupBy is written into the SQL text as is, so it must be a column name.
            StringBuffer whereClause = new StringBuffer("(" + groupBy + ">0)");
            if(nTypeMask > 0) {
                // The leading 0 lets each matching bit append " OR type=N". For example, mask 3
                // yields "AND (0 OR type=1 OR type=2)". A mask of 0 adds no type filter.
                whereClause.append(" AND (0");
                if ((nTypeMask & 1) != 0) {
                    whereClause.append(" OR type=1");
                }
                if ((nTypeMask & 2) != 0) {
                    whereClause.append(" OR type=2");
                }
                if ((nTypeMask & 4) != 0) {
                    whereClause.append(" OR type=4");
                }
                if ((nTypeMask & 8) != 0) {
                    whereClause.append(" OR type=8");
                }
                if ((nTypeMask & 0x10) != 0) {
                    whereClause.append(" OR type=16");
                }
                whereClause.append(")");
            }

            // Associate interactions with places
            if (clusterId >= 0) {
                // An interaction counts for the place when its timestamp falls inside some vd
                // interval of that cluster, with both ends inclusive.
                whereClause.append(" AND (timestamp>=vd.startTime");
                whereClause.append(" AND timestamp<=vd.endTime");
                whereClause.append(" AND vd.clusterId=" + clusterId);
                whereClause.append(")");
            }

            // The window is turned into two second values and tested against normalizedTime, not
            // against the raw timestamp.
            if (!dtWindow.equals(DenaliContextEngineServiceConstants.AnyTimeWindow)) {
                long[] arrTimes = new long[2];
                CommonUtils.DenaliTimeWindowToSeconds(dtWindow, arrTimes);
                whereClause.append(" AND (" + CommonUtils.GetQueryStringDBIsInRange("normalizedTime", arrTimes) + ")");
            }

            String strLimit = null;
            // A limit of 0 or below adds no LIMIT clause.
            if (nLimit > 0) {
                strLimit = Integer.toString(nLimit);
            }

            // For example, groupBy contactId, mask 1, AnyPOI, AnyTimeWindow and limit 5 give
            // SELECT contactId, lookupKey, number, COUNT(*) FROM ContactsInteractionsTable WHERE
            // (contactId>0) AND (0 OR type=1) GROUP BY contactId ORDER BY 4 DESC LIMIT 5.
            return SQLiteQueryBuilder.buildQueryString(false, tables.toString(), queryColumns,
                whereClause.toString(), groupBy, null, "4 DESC", strLimit);
        }
    }
}
