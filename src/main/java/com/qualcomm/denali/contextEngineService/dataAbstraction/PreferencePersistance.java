package com.qualcomm.denali.contextEngineService.dataAbstraction;

/** Stored flags, e.g. a plugin's enabled state. */
public interface PreferencePersistance {
    boolean getBoolean(String key, boolean defaultValue);

    void setBoolean(String key, boolean value);

    void clear();
}
