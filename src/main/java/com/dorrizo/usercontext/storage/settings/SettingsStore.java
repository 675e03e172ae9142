package com.dorrizo.usercontext.storage.settings;

/** Named flags that other components watch (e.g. "SUBSCRIPTION"). */
public interface SettingsStore {
  void put(String key, Boolean value);

  Boolean get(String key);

  void addListener(SettingsListener listener);

  interface SettingsListener {
    void settingChanged(String key, Boolean value);
  }
}
