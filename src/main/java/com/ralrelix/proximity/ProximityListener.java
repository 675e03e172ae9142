package com.ralrelix.proximity;

/** Told whether Proximity.startService succeeded. */
public interface ProximityListener {
    void serviceStarted();

    void startServiceFailed(int errorCode, String message);
}
