package com.qualcomm.denali.contextEngineService.dataAbstraction;

/** A location fix: time in ms since the epoch, degrees. */
public interface Location {
    long getTime();

    double getLatitude();

    double getLongitude();
}
