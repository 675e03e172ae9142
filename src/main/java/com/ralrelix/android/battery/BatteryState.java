package com.ralrelix.android.battery;

/** Battery charge in percent and whether the device is plugged in. */
public final class BatteryState {
    private final int level;
    private final boolean charging;

    public BatteryState(int level, boolean charging) {
        this.level = level;
        this.charging = charging;
    }

    public int getLevel() {
        return level;
    }

    public boolean isCharging() {
        return charging;
    }
}
