/*
 * Keeps the place event simulation switch as one boolean in the app-private "FaarPrefs" shared
 * preferences; enableSimulation and disableSimulation write it and isSimulationEnabled reads it.
 */
package com.dorrizo.usercontext.plugin;

import android.content.Context;
import android.content.SharedPreferences;

/** The debug plugins' stored switches: place event simulation on or off. */
public class PluginService {
  private static final String SIMULATION = "SIMULATION_ENABLED";
  private final SharedPreferences preferences;

  public PluginService(Context context) {
    this.preferences = context.getSharedPreferences("FaarPrefs", Context.MODE_PRIVATE);
  }

  public void enableSimulation() {
    // commit writes synchronously and blocks until the value is stored.
    preferences.edit().putBoolean(SIMULATION, true).commit();
  }

  public void disableSimulation() {
    preferences.edit().putBoolean(SIMULATION, false).commit();
  }

  public boolean isSimulationEnabled() {
    // Gives false when the switch has never been written.
    return preferences.getBoolean(SIMULATION, false);
  }
}
