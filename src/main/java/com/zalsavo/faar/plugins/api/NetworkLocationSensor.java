package com.zalsavo.faar.plugins.api;

import android.app.Activity;

/**
 * The network (cell and Wi-Fi) location provider.
 */
public class NetworkLocationSensor extends RecommendedSensor {
    public NetworkLocationSensor(Activity activity) {
    }
}
