/*
 * The operations behind the public Proximity calls: set up with the app's credentials, start and
 * stop the service, report the app's stored info, tune Bluetooth scanning and location updates,
 * and erase recorded visits.
 */
package com.drasano.gimbalproximity.core;

import android.app.Application;
import android.content.Context;

import com.ralrelix.proximity.ProximityAppInfo;
import com.ralrelix.proximity.ProximityListener;

/** The engine behind the static Proximity API. */
public interface ProximityInternal {
    void initialize(Context appContext, String appId, String appSecret);

    void startService(ProximityListener listener);

    void stopService();

    ProximityAppInfo currentAppInfo();

    void optimizeBTScanningInForeground(Application application);

    void enableLocationUpdates();

    void disableLocationUpdates();

    void deleteVisitsAndSightings();
}
