/*
 * Receives each fix that a LocationManager delivers to a registered listener.
 */
package com.qualcomm.denali.contextEngineService.dataAbstraction;

public interface LocationListener {
    void onLocationChanged(Location location);
}
