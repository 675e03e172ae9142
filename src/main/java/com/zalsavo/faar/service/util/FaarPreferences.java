package com.zalsavo.faar.service.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The service's own switches and values, kept in the "FaarPrefs" preferences.
 */
public class FaarPreferences {
    private static final String LOCATION_MONITOR_OFF = "LOCATION_MONITOR_OFF";
    private static final String BACKGROUND_LOCATION = "BACKGROUND_LOCATION";
    private static final String PROFILE_GENERATION = "PROFILE_GENERATION";
    private static final String PUSH_TOKEN = "PUSH_TOKEN";

    private final SharedPreferences prefs;

    public FaarPreferences(Context context, boolean clientOnly) {
        prefs = context.getSharedPreferences("FaarPrefs", Context.MODE_PRIVATE);
    }

    private void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    // The location switch keeps the name of its stored key, but true (the default) means location is on.
    public final boolean isLocationEnabled() {
        return prefs.getBoolean(LOCATION_MONITOR_OFF, true);
    }

    public final void disableLocation() {
        put(LOCATION_MONITOR_OFF, false);
    }

    public final void enableLocation() {
        put(LOCATION_MONITOR_OFF, true);
    }

    public final boolean isBackgroundLocationEnabled() {
        return prefs.getBoolean(BACKGROUND_LOCATION, true);
    }

    public final void enableBackgroundLocation() {
        put(BACKGROUND_LOCATION, true);
    }

    public final void disableBackgroundLocation() {
        put(BACKGROUND_LOCATION, false);
    }

    public final boolean isProfileGenerationEnabled() {
        return prefs.getBoolean(PROFILE_GENERATION, true);
    }

    public final void enableProfileGeneration() {
        put(PROFILE_GENERATION, true);
    }

    public final void disableProfileGeneration() {
        put(PROFILE_GENERATION, false);
    }

    public final String getPushToken() {
        return prefs.getString(PUSH_TOKEN, null);
    }

    public final void setPushToken(String token) {
        prefs.edit().putString(PUSH_TOKEN, token).commit();
    }
}
