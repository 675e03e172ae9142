/*
 * Keeps per-component bookkeeping in a SQLite database file named "Denali", in one table,
 * DataLoggerInfoTable, that holds a version and a timestamp for each component_name. The nested
 * helper creates the table on first use and drops and rebuilds it on a schema version change. open
 * must run before any query method, because it sets _database, which every query uses.
 * updateComponentTimestamp also reports each change to the notifier given at construction.
 */
package com.qualcomm.denali.contextEngineService;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenrirel.util.AppUtils;

public class DenaliDBAdapter {

	public final static com.ralrelix.logging.Logger privateLogger = AppUtils.newTraceLogger(DenaliDBAdapter.class.getName());
	
    /////////////////////
    // HELPER-SUBCLASS
    static final class DenaliDBHelper extends SQLiteOpenHelper {

        DenaliDBHelper(final Context context) {
            // Schema version 1; raising it makes onUpgrade drop the table and all its rows.
            super(context, "Denali", null, 1);
        }

        // METHODS

        /**
         * called whenever the database needs to be created and re-created
         */
        @Override
        public final
        void onCreate(
            final SQLiteDatabase    db
        )
        {
            DBUtil.recreate(db, "DataLoggerInfoTable", DenaliContextEngineConstants.DataLoggerInfoTableSchema);
        } // onCreate

        @Override
        public final
        void onUpgrade(
            final SQLiteDatabase    db,
            final int               oldVersion,
            final int               newVersion
        )
        {
            // destroys all old data
            db.execSQL("DROP TABLE IF EXISTS DataLoggerInfoTable");

            // The table is rebuilt empty, so component versions reappear only when
            // recordComponentVersion is called again.
            onCreate(db);
        } // onUpgrade
    } // class - DenaliDBHelper
    ///////////////
    // ATTRIBUTES
    private final DenaliDBHelper helper;
    private DenaliDBNotifier notifier;
    public SQLiteDatabase _database;
    private final Context context;

    ////////////
    // METHODS

    public
    DenaliDBAdapter(
        final Context               cxt,
        final DenaliDBNotifier      notifier
    )
    {
        this.context = cxt;
        helper = new DenaliDBHelper(cxt);
        this.notifier = notifier;
    }

    public
    DenaliDBAdapter open()
    throws SQLException
    {
        // Creates the file or runs onCreate/onUpgrade as needed; throws SQLException if the
        // database cannot be opened for writing.
        _database = helper.getWritableDatabase();
        _database.setLockingEnabled(true);
        return this;
    }

    public
    void close()
    {
        // After this, _database still points at the closed database; open must be called again
        // before any query.
        helper.close();
    }

    public void drop() {
        // Removes the whole database file by name, not just the table.
        context.deleteDatabase("Denali");
    }

    public
    long recordComponentVersion(
        final String                componentName,
        final String                version
    )
    {
        // Stays 0 when the stored version already equals the given one. Otherwise it holds
        // update's affected-row count or insert's new rowid (-1 on insert failure). For example,
        // stored "1.0" and given "1.0" gives 0, while given "1.1" updates one row and gives 1.
        long result = 0;

        final ContentValues values = new ContentValues();
        values.put("component_name", componentName);
        values.put("version", version);

        // String.valueOf turns a null name into the text "null", so a null argument matches a row
        // whose name is literally "null".
        final Cursor c = _database.query(true, "DataLoggerInfoTable",
                new String[]{"rowid", "component_name", "version"},
                "component_name= ?", new String[]{String.valueOf(componentName)}, null, null, null, null);

        if (c != null)
        {
            // On an empty cursor, isAfterLast is true after moveToFirst, which is how the no-row
            // case reaches the insert branch.
            c.moveToFirst();
            if (!c.isAfterLast())
            {
                // Exact, case-sensitive string comparison: "1.0" and "1.00" count as different
                // versions.
                if(c.getString(2).compareTo(version) != 0) {
                    //version changed
                    result = _database.update("DataLoggerInfoTable", values,
                            "rowid =" + c.getInt(0), null);
                }
            } else {
                // insert-new
                result = _database.insert("DataLoggerInfoTable", null, values);
            }
            c.close();
        }

        return(result);
    }

    public
    String getComponentVersion(
        final String                componentName
    )
    {
        // Stays null when no row exists for the component.
        String result = null;
        final Cursor c = this._database.query(true, "DataLoggerInfoTable",
                new String[] {"component_name", "version"},
                "component_name= ?", new String[]{String.valueOf(componentName)},
                null, null, null, null);
        if (c != null)
        {
            c.moveToFirst();
            if (!c.isAfterLast())
            {
                result = c.getString(1);
            }
            c.close();
        }

        return(result);
    }

    public
    int getComponentTimestamp(
        final String                componentName
    )
    {
        // -1 is returned when no row exists for the component.
        int result = -1; //TODO: pick a better non-value.
        final Cursor c = this._database.query(true, "DataLoggerInfoTable",
                new String[] {"component_name", "timestamp"},
                "component_name= ?", new String[]{String.valueOf(componentName)},
                null, null, null, null);
        if (c != null)
        {
            c.moveToFirst();
            if (!c.isAfterLast())
            {
                result = c.getInt(1);
            }
            c.close();
        }
        return result;
    }

    public
    void updateComponentTimestamp(
        final String                componentName,
        final long                  timestamp
    )
    {
        final Cursor c = this._database.query(true, "DataLoggerInfoTable",
                new String[] {"rowid", "component_name", "version", "timestamp"},
                "component_name= ?", new String[]{String.valueOf(componentName)},
                null, null, null, null);
        // The notifier fires whenever the cursor is non-null, even when no row matched or the
        // update threw.
        if (c != null)
        {
            try {
                c.moveToFirst();
                // With no row for the component, nothing is written; a timestamp can only be set
                // after recordComponentVersion has inserted the row.
                if (!c.isAfterLast())
                {
                    final ContentValues values = new ContentValues();
                    values.put("component_name", componentName);
                    values.put("version", c.getString(2));
                    values.put("timestamp", timestamp);
                    // Name and version are written back unchanged alongside the new timestamp, and
                    // the row is addressed by the rowid read from the cursor.
                    _database.update("DataLoggerInfoTable", values, "rowid =" + c.getInt(0), null);
                }
            } catch(SQLiteException e) {
                // update failures are ignored
            } finally {
                c.close();
            }
            //notify plugins that the database has changed
            notifier.DatabaseChanged(componentName);
        }
    }
} // class - DenaliDBAdapter
