package com.zalsavo.faar.plugins.api;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * The Wi-Fi radio.
 */
public class WifiSensor extends RecommendedSensor {
    public WifiSensor(Activity activity) {
        super(activity);
    }

    @Override
    public final boolean isEnabled() {
        WifiManager wm = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm != null && wm.isWifiEnabled();
    }
}
