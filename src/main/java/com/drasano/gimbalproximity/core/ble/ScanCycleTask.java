/*
 * Switches a controller on for onMillis and off for offMillis, over and over on the Task thread,
 * until the stop flag is set; start and stop only launch and end that thread. The mode switches
 * change both durations and wake the current wait, so the new timing applies from the next phase.
 */
package com.drasano.gimbalproximity.core.ble;

import java.util.concurrent.atomic.AtomicBoolean;

public class ScanCycleTask extends com.ralrelix.android.util.Task implements com.ralrelix.scanning.ScanModeSwitch, ProximityConfig {
    private static final com.ralrelix.logging.TraceLogger logger = com.fenrirel.util.AppUtils.newTraceLogger(ScanCycleTask.class.getName());
    private final ProximityConfig controller;
    private final Object lock;
    private int onMillis;
    private int offMillis;

    protected ScanCycleTask() {
        // Controller that does nothing
        this(new ProximityConfig() {

            @Override
            public final void stop() {
            }

            @Override
            public final void start() {
            }
        });
    }

    public ScanCycleTask(ProximityConfig controller) {
        this.controller = controller;
        this.lock = new Object();
        // The default timing matches useBackgroundScanning.
        this.onMillis = 1000;
        this.offMillis = 1000;
    }


    @Override
    public final void stop() {
        stopThread();
    }

    @Override
    public final void start() {
        startThread();
    }

    @Override
    public final void run(AtomicBoolean stopFlag) throws Exception {
        // The flag is checked only between full cycles, not during the on and off waits.
        while (!stopFlag.get()) {
            synchronized (this.lock) {
                this.controller.start();

                try {
                    this.lock.wait(this.onMillis);
                } finally {
                    // The finally stops the controller even when the on-phase wait is interrupted,
                    // since wait releases the lock and can throw.
                    this.controller.stop();
                }

                this.lock.wait(this.offMillis);
            }
        }

    }

    @Override
    public final String getTaskName() {
        return ScanCycleTask.class.getSimpleName();
    }

    @Override
    public final void useForegroundScanning() {
        // 1000 ms on and 500 ms off scans about two thirds of the time. useBackgroundScanning()
        // uses 1000/1000, which scans half the time.
        this.onMillis = 1000;
        this.offMillis = 500;
        this.notifyWaiters();
    }

    @Override
    public final void useBackgroundScanning() {
        this.onMillis = 1000;
        this.offMillis = 1000;
        this.notifyWaiters();
    }

    private void notifyWaiters() {
        synchronized (this.lock) {
            // Waking a wait in the on phase ends that scan early, because the controller is
            // stopped right after it.
            this.lock.notifyAll();
        }

    }
}
