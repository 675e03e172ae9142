package com.zalsavo.faar.service.sync;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The state of the device data synchronisation with the backend, dropped on logout.
 */
public class SyncPreferences {
    private final SharedPreferences prefs;

    public SyncPreferences(Context context) {
        prefs = context.getSharedPreferences("com.zalsavo.faar.sync", Context.MODE_PRIVATE);
    }

    public final void clear() {
        prefs.edit().clear().commit();
    }
}
