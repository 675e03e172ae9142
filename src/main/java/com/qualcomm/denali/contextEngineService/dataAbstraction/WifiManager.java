/*
 * Holds one process-wide Wi-Fi source behind synchronized static accessors, plus a listener list
 * that subclasses notify. Installing a manager releases the one it replaces, and close installs
 * null, so theWifiManager returns null until a subclass installs one.
 */
package com.qualcomm.denali.contextEngineService.dataAbstraction;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The engine's Wi-Fi source: scans on request and tells listeners of results and connections. */
public abstract class WifiManager {
    private static WifiManager manager;
    protected final List<WifiListener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized WifiManager theWifiManager() {
        return manager;
    }

    protected static synchronized void setManager(WifiManager newManager) {
        if (manager != null) manager.release();
        manager = newManager;
    }

    public static synchronized void close() {
        setManager(null);
    }

    public abstract void startScan();

    protected abstract void release();

    public void registerListener(WifiListener listener) {
        // A listener already in the list is not added again, so it gets each event once.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void unregisterListener(WifiListener listener) {
        listeners.remove(listener);
    }
}
