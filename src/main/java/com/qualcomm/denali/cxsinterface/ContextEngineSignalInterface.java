package com.qualcomm.denali.cxsinterface;

/** Told whenever the context engine's data changed. */
public interface ContextEngineSignalInterface {
    void ContextEngineUpdate();
}
