package com.zalsavo.faar.plugins.api;

import android.app.Activity;

/**
 * A device sensor a feature works better with; isEnabled tells whether the device has it on.
 */
public abstract class RecommendedSensor {
    protected final Activity activity;

    protected RecommendedSensor(Activity activity) {
        this.activity = activity;
    }

    public abstract boolean isEnabled();
}
