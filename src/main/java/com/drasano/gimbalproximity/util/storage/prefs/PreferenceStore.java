package com.drasano.gimbalproximity.util.storage.prefs;

/** Typed key/value storage for task run state. Missing keys read as 0 or false. */
public interface PreferenceStore {
    long getLong(String key, long defaultValue);

    void putLong(String key, long value);

    int getInt(String key);

    void putInt(String key, int value);

    boolean getBoolean(String key);

    void putBoolean(String key, boolean value);

    void clear();
}
