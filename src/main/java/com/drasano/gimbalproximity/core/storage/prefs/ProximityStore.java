/*
 * Wraps one SharedPreferences file as a PreferenceStore: reads are direct, and each write is a
 * single-key edit saved with apply.
 */
package com.drasano.gimbalproximity.core.storage.prefs;

import android.content.SharedPreferences;

import com.drasano.gimbalproximity.util.storage.prefs.PreferenceStore;

/** PreferenceStore over one SharedPreferences file. */
public class ProximityStore implements PreferenceStore {
    private final SharedPreferences preferences;

    public ProximityStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    @Override
    public void putLong(String key, long value) {
        // apply changes memory at once but saves to disk asynchronously, so a crash right after
        // may lose the write.
        preferences.edit().putLong(key, value).apply();
    }

    @Override
    public int getInt(String key) {
        // A missing key reads as 0, the same as a stored 0.
        return preferences.getInt(key, 0);
    }

    @Override
    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    @Override
    public boolean getBoolean(String key) {
        // A missing key reads as false, the same as a stored false.
        return preferences.getBoolean(key, false);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    @Override
    public void clear() {
        // Removes every key in the file, not only those this store wrote.
        preferences.edit().clear().apply();
    }
}
