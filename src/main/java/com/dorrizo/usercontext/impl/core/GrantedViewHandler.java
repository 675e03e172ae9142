package com.dorrizo.usercontext.impl.core;

import com.dorrizo.usercontext.consent.DebugPanel;
import com.dorrizo.usercontext.ui.DebugDialog;

/** Refreshes the privacy panel from the core's status each time its dialog comes up. */
final class GrantedViewHandler implements DebugDialog.Listener {
  private final DebugPanel panel;

  GrantedViewHandler(DebugPanel panel) {
    this.panel = panel;
  }

  @Override
  public void onConnectionChanged(boolean isConnected) {
    if (isConnected) {
      panel.registerCallback();
    }
  }
}
