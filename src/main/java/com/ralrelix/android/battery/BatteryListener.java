package com.ralrelix.android.battery;

/** Told of each change of the battery state. */
public interface BatteryListener {
    void onBatteryChanged(BatteryState state);
}
