package com.dorrizo.usercontext.core.collections;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/** A listener list that can be iterated while it changes. */
public final class ListenerList<T> implements Iterable<T> {
  private final CopyOnWriteArrayList<T> items = new CopyOnWriteArrayList<T>();

  public void add(T listener) {
    items.addIfAbsent(listener);
  }

  /** Drops every entry equal to old (a wrapper equals what it wraps) and adds listener. */
  public void replace(T old, T listener) {
    remove(old);
    items.add(listener);
  }

  public void remove(T listener) {
    for (T item : items) {
      if (item.equals(listener) || listener.equals(item)) items.remove(item);
    }
  }

  @Override
  public Iterator<T> iterator() {
    return items.iterator();
  }
}
