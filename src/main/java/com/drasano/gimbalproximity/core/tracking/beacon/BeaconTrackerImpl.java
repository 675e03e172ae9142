package com.drasano.gimbalproximity.core.tracking.beacon;

import com.ralrelix.android.battery.BatteryState;
import com.drasano.gimbalproximity.ResponseCallback;
import com.drasano.gimbalproximity.core.ble.ProximityConfig;
import com.drasano.gimbalproximity.core.datamask.ProximityStore;
import com.drasano.gimbalproximity.core.registry.ComponentRegistry;
import com.drasano.gimbalproximity.core.service.api.ConfigurationApi;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Regular scanning runs once the app is registered (sightings of an unregistered receiver cannot be
 * resolved). An on-demand scan runs the engine for SCAN_MILLIS, then regular scanning resumes. On a
 * low battery that is not charging the engine scans in its background mode.
 */
public class BeaconTrackerImpl implements BeaconTracker {
    static final long SCAN_MILLIS = 10000L;

    private final ProximityConfig engine;
    private final ProximityStore store;
    private final Timer timer = new Timer("BeaconTracker", true);

    public BeaconTrackerImpl(ConfigurationApi api, ProximityConfig engine, ProximityStore store) {
        this.engine = engine;
        this.store = store;
    }

    @Override
    public synchronized void schedule() {
        TimerTask active = ComponentRegistry.getInstance().getActiveTask();
        if (active != null) {
            active.cancel();
            ComponentRegistry.getInstance().setActiveTask(null);
        }
        if (store.getUuid() != null) {
            engine.start();
        }
    }

    @Override
    public synchronized void scan(ResponseCallback<Void> callback) {
        engine.start();
        TimerTask resume = new TimerTask() {
            @Override
            public void run() {
                schedule();
            }
        };
        ComponentRegistry.getInstance().setActiveTask(resume);
        timer.schedule(resume, SCAN_MILLIS);
        callback.onSuccess(null);
    }

    @Override
    public void updateBattery(BatteryState state) {
        if (engine instanceof com.ralrelix.scanning.ScanModeSwitch && state.getLevel() >= 0 && state.getLevel() < 20 && !state.isCharging()) {
            ((com.ralrelix.scanning.ScanModeSwitch) engine).useBackgroundScanning();
        }
    }
}
