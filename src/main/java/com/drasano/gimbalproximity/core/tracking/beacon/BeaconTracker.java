package com.drasano.gimbalproximity.core.tracking.beacon;

import com.ralrelix.android.battery.BatteryState;
import com.drasano.gimbalproximity.ResponseCallback;

/** Decides when the scan engine runs. */
public interface BeaconTracker {
    /** Returns to regular scanning. */
    void schedule();

    /** Scans at once, for a while. */
    void scan(ResponseCallback<Void> callback);

    void updateBattery(BatteryState state);
}
