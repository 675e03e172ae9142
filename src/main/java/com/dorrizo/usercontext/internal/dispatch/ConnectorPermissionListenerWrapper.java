package com.dorrizo.usercontext.internal.dispatch;

import com.dorrizo.usercontext.ConnectorPermissionChangeListener;

/** Delegates to the application's listener; equal to it, so the registry can find and replace it. */
final class ConnectorPermissionListenerWrapper implements ConnectorPermissionChangeListener {
  private final ConnectorPermissionChangeListener delegate;

  ConnectorPermissionListenerWrapper(ConnectorPermissionChangeListener delegate) {
    this.delegate = delegate;
  }

  @Override
  public void permissionChanged(Boolean enabled) {
    delegate.permissionChanged(enabled);
  }

  @Override
  public boolean equals(Object o) {
    return o == this || o == delegate
        || (o instanceof ConnectorPermissionListenerWrapper && ((ConnectorPermissionListenerWrapper) o).delegate == delegate);
  }

  @Override
  public int hashCode() {
    return delegate.hashCode();
  }
}
