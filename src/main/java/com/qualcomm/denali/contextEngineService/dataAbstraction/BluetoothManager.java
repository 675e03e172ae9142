/*
 * Holds one process-wide Bluetooth source behind synchronized static accessors, plus a listener
 * list that subclasses notify. Installing a manager releases the one it replaces, and close
 * installs null, so theBluetoothManager returns null until a subclass installs one.
 */
package com.qualcomm.denali.contextEngineService.dataAbstraction;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The engine's Bluetooth source: discovery on request, found devices and connections. */
public abstract class BluetoothManager {
    private static BluetoothManager manager;
    protected final List<BluetoothListener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized BluetoothManager theBluetoothManager() {
        return manager;
    }

    protected static synchronized void setManager(BluetoothManager newManager) {
        if (manager != null) manager.release();
        manager = newManager;
    }

    public static synchronized void close() {
        setManager(null);
    }

    public abstract void startScan();

    protected abstract void release();

    public void registerListener(BluetoothListener listener) {
        // A listener already in the list is not added again, so it gets each event once.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void unregisterListener(BluetoothListener listener) {
        listeners.remove(listener);
    }
}
