/*
 * Holds boolean flags in a concurrent map and notifies listeners from a copy-on-write list, so a
 * listener may be added while a put is notifying.
 */
package com.dorrizo.usercontext.core.activity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** In-memory flags; listeners hear every put whose value differs from the stored one. */
public class DefaultActivityProcessor implements ActivityProcessor {
  private final Map<String, Boolean> values = new ConcurrentHashMap<String, Boolean>();
  private final CopyOnWriteArrayList<SettingsListener> listeners = new CopyOnWriteArrayList<SettingsListener>();

  @Override
  public void put(String key, Boolean value) {
    // A null value removes the key, and either branch returns the previous value, so a repeated
    // put of true notifies once and removing an absent key notifies nobody.
    Boolean old = value == null ? values.remove(key) : values.put(key, value);
    if (value == null ? old != null : !value.equals(old)) {
      for (SettingsListener listener : listeners) listener.settingChanged(key, value);
    }
  }

  @Override
  public Boolean get(String key) {
    return values.get(key);
  }

  @Override
  public void addListener(SettingsListener listener) {
    listeners.addIfAbsent(listener);
  }
}
