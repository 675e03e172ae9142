/*
 * Wraps a ListenerList behind synchronized add, replace and remove so subclasses can change the
 * listener set from several threads, while getListeners returns the list object itself without
 * taking the lock.
 */
package com.dorrizo.usercontext.listeners;

import com.dorrizo.usercontext.core.collections.ListenerList;

public abstract class ListenerRegistry<T> {
  private final ListenerList<T> listeners = new ListenerList<T>();

  public final synchronized void add(T listener) {
    listeners.add(listener);
  }

  protected final Iterable<T> getListeners() {
    return listeners;
  }

  protected final synchronized void replace(T old, T listener) {
    listeners.replace(old, listener);
  }

  public final synchronized void remove(T listener) {
    listeners.remove(listener);
  }
}
