/*
 * Wraps a permission listener for the dispatcher; equality from ListenerWrapper makes the wrapper
 * equal its listener, so removal by the plain listener finds it.
 */
package com.dorrizo.usercontext.internal.dispatch;

import com.dorrizo.usercontext.ConnectorPermissionChangeListener;
import com.dorrizo.usercontext.core.collections.ListenerWrapper;

/** Delegates to the application's listener. */
final class ConnectorPermissionListenerWrapper extends ListenerWrapper<ConnectorPermissionChangeListener> implements ConnectorPermissionChangeListener {
  ConnectorPermissionListenerWrapper(ConnectorPermissionChangeListener delegate) {
    super(delegate);
  }

  @Override
  public void permissionChanged(Boolean enabled) {
    listener.permissionChanged(enabled);
  }
}
