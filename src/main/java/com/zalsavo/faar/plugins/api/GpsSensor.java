package com.zalsavo.faar.plugins.api;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;

/**
 * The satellite location provider.
 */
public class GpsSensor extends RecommendedSensor {
    public GpsSensor(Activity activity) {
        super(activity);
    }

    @Override
    public final boolean isEnabled() {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
