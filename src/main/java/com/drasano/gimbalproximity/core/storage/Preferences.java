package com.drasano.gimbalproximity.core.storage;

import java.util.List;

/** A named store of values of one type. */
public interface Preferences<T> {
    T get(String key, Class<T> clazz);

    void put(String key, T value);

    void remove(String key);

    void clear();

    int size();

    List<T> getAll(Class<T> clazz);
}
