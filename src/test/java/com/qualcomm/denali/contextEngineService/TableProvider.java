/*
 * Serves fixed rows to content resolver queries. table records column names and rows under a URI
 * path and returns the provider for chaining. query looks up the path, ignores projection,
 * selection, arguments and sort order, and returns every row.
 */
package com.qualcomm.denali.contextEngineService;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/** Test provider: answers each path with fixed rows (call log, SMS boxes, contact phone data). */
class TableProvider extends ContentProvider {
    private final Map<String, Object[][]> rows = new HashMap<>();
    private final Map<String, String[]> columns = new HashMap<>();

    /**
     * A second call for the same path replaces both its columns and its rows; no data gives an
     * empty cursor.
     */
    TableProvider table(String path, String[] cols, Object[]... data) {
        columns.put(path, cols);
        rows.put(path, data);
        return this;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor c = new MatrixCursor(columns.get(uri.getPath()));
        // Each row must have as many values as the path has columns, or MatrixCursor.addRow
        // rejects it.
        for (Object[] r : rows.get(uri.getPath())) c.addRow(r);
        return c;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
