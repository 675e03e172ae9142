/*
 * Counts started activities to tell foreground from background, and pushes the result to the
 * attached scanner and departure-interval controller. getInstance registers the single instance
 * for activity callbacks once. onActivityStarted and onActivityStopped update the count and call
 * apply only when it crosses zero. Every state change happens under the instance lock.
 */
package com.ralrelix.internal.monitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.drasano.gimbalproximity.core.visit.DepartureIntervalController;

/**
 * Follows the app's activities: while one is started the app is in the foreground, and the
 * attached scanner scans fast and visits use the foreground departure interval; otherwise the
 * scanner scans balanced and visits use the background interval.
 */
public final class ApplicationMonitor implements Application.ActivityLifecycleCallbacks {
    private static ApplicationMonitor instance;

    private DepartureIntervalController departureIntervals;
    private com.ralrelix.scanning.ScanModeSwitch scanner;
    /**
     * Number of activities between onStart and onStop; it never goes below zero.
     */
    private int started;

    /**
     * Only the first call registers the callbacks; the application passed on later calls is
     * ignored.
     */
    public static synchronized ApplicationMonitor getInstance(Application application) {
        if (instance == null) {
            instance = new ApplicationMonitor();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    /**
     * This does not call apply, so the controller gets no mode until the next foreground or
     * background change.
     */
    public synchronized void setDepartureIntervalController(DepartureIntervalController departureIntervals) {
        this.departureIntervals = departureIntervals;
    }

    public synchronized void attachScanner(com.ralrelix.scanning.ScanModeSwitch scanner) {
        this.scanner = scanner;
        // The current state is applied at once, so a scanner attached while an activity is started
        // goes straight to foreground scanning.
        apply();
    }

    private void apply() {
        boolean foreground = started > 0;
        if (scanner != null) {
            if (foreground) {
                scanner.useForegroundScanning();
            } else {
                scanner.useBackgroundScanning();
            }
        }
        if (departureIntervals != null) {
            if (foreground) {
                departureIntervals.useForegroundInterval();
            } else {
                departureIntervals.useBackgroundInterval();
            }
        }
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        // Only the change from 0 to 1 applies; starting a second activity while one is started
        // changes nothing.
        if (started++ == 0) {
            apply();
        }
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        // The started > 0 check stops an unmatched stop from making the count negative. Example:
        // with two started, one stop gives 1 and no change; the next gives 0 and background mode.
        if (started > 0 && --started == 0) {
            apply();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
