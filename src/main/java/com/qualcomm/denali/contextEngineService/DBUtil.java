package com.qualcomm.denali.contextEngineService;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/** Table and row helpers for the Denali database. */
public final class DBUtil {
    private DBUtil() {
    }

    /** Writes a value of one type into ContentValues. */
    public interface ValueWriter {
        void putByte(ContentValues values, String key, Object value);
    }

    public static class ContentValue<T> {
        final String key;
        final T value;

        public ContentValue(String key, T value) {
            this.key = key;
            this.value = value;
        }
    }

    /** Drops the table if present and creates it empty. */
    public static void recreate(SQLiteDatabase db, String table, String schema) {
        db.execSQL("DROP TABLE IF EXISTS " + table);
        create(db, table, schema);
    }

    /** Creates the table unless it exists; its rows are kept. */
    public static void create(SQLiteDatabase db, String table, String schema) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " " + schema);
    }

    /** Inserts one row, each value written by its runtime type; returns the rowid or -1. */
    public static long insert(SQLiteDatabase db, String table, ContentValue[] row) {
        ContentValues values = new ContentValues();
        for (ContentValue v : row) {
            Object o = v.value;
            if (o == null) values.putNull(v.key);
            else if (o instanceof String) values.put(v.key, (String) o);
            else if (o instanceof Integer) values.put(v.key, (Integer) o);
            else if (o instanceof Long) values.put(v.key, (Long) o);
            else if (o instanceof Short) values.put(v.key, (Short) o);
            else if (o instanceof Byte) values.put(v.key, (Byte) o);
            else if (o instanceof Double) values.put(v.key, (Double) o);
            else if (o instanceof Float) values.put(v.key, (Float) o);
            else if (o instanceof Boolean) values.put(v.key, (Boolean) o);
            else if (o instanceof byte[]) values.put(v.key, (byte[]) o);
            else values.put(v.key, o.toString());
        }
        return db.insert(table, null, values);
    }
}
