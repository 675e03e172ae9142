package com.zalsavo.faar.service.cache.privateapi;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The service's private cache of downloaded data (kept in preferences), dropped when the user
 * logs out.
 */
public class ContentCache {
    private final SharedPreferences prefs;

    public ContentCache(Context context) {
        prefs = context.getSharedPreferences("com.zalsavo.faar.cache.private", Context.MODE_PRIVATE);
    }

    public final void clear() {
        prefs.edit().clear().commit();
    }
}
