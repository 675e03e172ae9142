package com.drasano.gimbalproximity.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.drasano.gimbalproximity.core.context.ProximityContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * Items waiting for upload, kept in order in the preferences file "proximity.sightings" so they
 * survive a restart.
 */
public class SightingBuffer<T> {
    /** Turns an item into its stored text and back. */
    public interface Adapter<T> {
        String write(T item);

        T read(String stored);
    }

    private final Adapter<T> adapter;
    private final SharedPreferences store = ProximityContext.getInstance().getContext()
            .getSharedPreferences("proximity.sightings", Context.MODE_PRIVATE);
    private long next = System.currentTimeMillis() * 1000;

    public SightingBuffer(Adapter<T> adapter) {
        this.adapter = adapter;
    }

    public synchronized void add(T item) {
        store.edit().putString(String.format("%020d", next++), adapter.write(item)).commit();
    }

    public synchronized List<T> getAll() {
        List<T> items = new ArrayList<>();
        for (Object value : new TreeMap<String, Object>(store.getAll()).values()) {
            items.add(adapter.read((String) value));
        }
        return items;
    }

    public int size() {
        return store.getAll().size();
    }

    public long getCount() {
        return size();
    }

    public synchronized void clear() {
        store.edit().clear().commit();
    }

    /** Removes the oldest count items, the ones that getAll returned before later adds. */
    public synchronized void clear(int count) {
        SharedPreferences.Editor editor = store.edit();
        Iterator<String> keys = new TreeMap<String, Object>(store.getAll()).keySet().iterator();
        for (int k = 0; k < count && keys.hasNext(); k++) {
            editor.remove(keys.next());
        }
        editor.commit();
    }

    public void deleteAll() {
        clear();
    }
}
