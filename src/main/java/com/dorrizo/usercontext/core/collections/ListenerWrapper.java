package com.dorrizo.usercontext.core.collections;

/**
 * Holds a client's listener in a ListenerList. It equals the listener it wraps (and any wrapper of
 * it), so adding the same listener again replaces it and removing the listener finds it.
 */
public abstract class ListenerWrapper<T> {
  protected final T listener;

  protected ListenerWrapper(T listener) {
    this.listener = listener;
  }

  @Override
  public final boolean equals(Object o) {
    return o == listener || (o instanceof ListenerWrapper && ((ListenerWrapper<?>) o).listener == listener);
  }

  @Override
  public final int hashCode() {
    return System.identityHashCode(listener);
  }
}
