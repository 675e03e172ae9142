/*
 * Forwards permission listeners to the dispatcher and, as a settings listener, passes the value of
 * its one key on to them; changes to other keys are ignored.
 */
package com.dorrizo.usercontext.impl.core;

import com.dorrizo.usercontext.ConnectorPermissionChangeListener;
import com.dorrizo.usercontext.internal.dispatch.ConnectorPermissionDispatcher;
import com.dorrizo.usercontext.storage.settings.SettingsStore;

/** Watches one settings flag (the application's subscription) and tells permission listeners of its changes. */
public class SubscriptionHelper implements SettingsStore.SettingsListener {
  private final String key;
  private final ConnectorPermissionDispatcher dispatcher;

  public SubscriptionHelper(String key, ConnectorPermissionDispatcher dispatcher) {
    this.key = key;
    this.dispatcher = dispatcher;
  }

  public void addConnectorPermissionChangeListener(ConnectorPermissionChangeListener listener) {
    dispatcher.addListener(listener);
  }

  public void removeConnectorPermissionChangeListener(ConnectorPermissionChangeListener listener) {
    dispatcher.remove(listener);
  }

  @Override
  public void settingChanged(String changedKey, Boolean value) {
    // key must not be null; value may be null, as DefaultActivityProcessor reports a removed flag
    // that way.
    if (key.equals(changedKey)) {
      dispatcher.dispatchPermissionChanged(value);
    }
  }
}
