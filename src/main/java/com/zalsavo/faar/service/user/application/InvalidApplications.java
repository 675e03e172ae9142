package com.zalsavo.faar.service.user.application;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalsavo.faar.protocol.Application;

/**
 * Applications whose credentials the backend rejected (API key and package), kept in
 * preferences so that they are not sent again.
 */
public class InvalidApplications {
    private final SharedPreferences prefs;

    public InvalidApplications(Context context) {
        prefs = context.getSharedPreferences("com.zalsavo.faar.invalidapps", Context.MODE_PRIVATE);
    }

    private static String key(Application application) {
        return application.getApiKey() + "|" + application.getIdentifier();
    }

    public final boolean isInvalid(Application application) {
        return prefs.getBoolean(key(application), false);
    }

    public final void add(Application application) {
        prefs.edit().putBoolean(key(application), true).commit();
    }
}
