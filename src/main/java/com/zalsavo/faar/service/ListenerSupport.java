package com.zalsavo.faar.service;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the listeners of a service's events and hands each event to all of them.
 */
public abstract class ListenerSupport<T> {
    private final List<ServiceLifecycle<T>> listeners = new CopyOnWriteArrayList<ServiceLifecycle<T>>();

    public final void addListener(ServiceLifecycle<T> listener) {
        listeners.add(listener);
    }

    protected final void notifyListeners(T event) {
        for (ServiceLifecycle<T> listener : listeners) {
            listener.onEvent(event);
        }
    }
}
