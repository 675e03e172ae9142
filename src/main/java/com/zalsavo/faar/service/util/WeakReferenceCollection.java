package com.zalsavo.faar.service.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Items (listeners, filters) held weakly: one that is no longer used elsewhere drops out.
 */
public class WeakReferenceCollection<T> implements Iterable<T> {
    private final List<WeakReference<T>> items = new ArrayList<WeakReference<T>>();

    public final synchronized void add(T item) {
        items.add(new WeakReference<T>(item));
    }

    public final synchronized void remove(T item) {
        for (Iterator<WeakReference<T>> it = items.iterator(); it.hasNext(); ) {
            T held = it.next().get();
            if (held == null || held == item) {
                it.remove();
            }
        }
    }

    @Override
    public final synchronized Iterator<T> iterator() {
        List<T> live = new ArrayList<T>();
        for (Iterator<WeakReference<T>> it = items.iterator(); it.hasNext(); ) {
            T item = it.next().get();
            if (item == null) {
                it.remove();
            } else {
                live.add(item);
            }
        }
        return live.iterator();
    }
}
