package com.zalsavo.faar.service;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The items a component has accepted during this run.
 */
public abstract class AbstractListStore<T> {
    private final List<T> items = new CopyOnWriteArrayList<T>();

    public final void add(T item) {
        items.add(item);
    }
}
