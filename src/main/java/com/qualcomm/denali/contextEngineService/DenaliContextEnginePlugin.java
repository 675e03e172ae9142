package com.qualcomm.denali.contextEngineService;

import android.content.Context;

/**
 * A plugin the engine creates by class name, then runs: init, setConfig, start, process on each
 * round (returns the wanted next run time in ms, or -1), stop.
 */
public interface DenaliContextEnginePlugin {
    void init(Context context, DenaliDBAdapter dbAdapter);

    void setConfig(String[][] config);

    void start();

    void stop();

    long process();
}
