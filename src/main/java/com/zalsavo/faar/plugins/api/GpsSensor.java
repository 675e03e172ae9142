package com.zalsavo.faar.plugins.api;

import android.app.Activity;

/**
 * The satellite location provider.
 */
public class GpsSensor extends RecommendedSensor {
    public GpsSensor(Activity activity) {
    }
}
