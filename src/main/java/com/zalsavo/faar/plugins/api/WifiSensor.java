/*
 * A RecommendedSensor marker for the Wi-Fi radio; its constructor keeps nothing from the Activity.
 */
package com.zalsavo.faar.plugins.api;

import android.app.Activity;

/**
 * The Wi-Fi radio.
 */
public class WifiSensor extends RecommendedSensor {
    public WifiSensor(Activity activity) {
    }
}
