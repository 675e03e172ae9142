package com.zalsavo.faar.service;

/**
 * Receives the events of one kind a service produces.
 */
public interface ServiceLifecycle<T> {
    void onEvent(T event);
}
