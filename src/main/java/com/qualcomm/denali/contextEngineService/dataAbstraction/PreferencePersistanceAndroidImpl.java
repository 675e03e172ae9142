/*
 * Keeps the engine's boolean flags in one app-private preferences file and reads them straight
 * from it.
 */
package com.qualcomm.denali.contextEngineService.dataAbstraction;

import android.content.Context;
import android.content.SharedPreferences;

/** PreferencePersistance over the private shared preferences "Denali". */
public class PreferencePersistanceAndroidImpl implements PreferencePersistance {
    private final SharedPreferences preferences;

    public PreferencePersistanceAndroidImpl(Context context) {
        preferences = context.getSharedPreferences("Denali", Context.MODE_PRIVATE);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    @Override
    public void setBoolean(String key, boolean value) {
        // commit writes synchronously, so the value is stored before the call returns.
        preferences.edit().putBoolean(key, value).commit();
    }

    @Override
    public void clear() {
        // Removes every key in the file, not only the keys set through this class.
        preferences.edit().clear().commit();
    }
}
