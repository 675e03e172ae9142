package com.zalsavo.faar.plugins.api;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;

/**
 * The network (cell and Wi-Fi) location provider.
 */
public class NetworkLocationSensor extends RecommendedSensor {
    public NetworkLocationSensor(Activity activity) {
        super(activity);
    }

    @Override
    public final boolean isEnabled() {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
