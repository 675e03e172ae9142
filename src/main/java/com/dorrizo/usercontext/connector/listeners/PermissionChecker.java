package com.dorrizo.usercontext.connector.listeners;

import com.zalsavo.faar.service.user.application.ApplicationStatus;
import com.dorrizo.usercontext.connector.ContextRequest;
import com.dorrizo.usercontext.protocol.ContextConnectorError;
import com.dorrizo.usercontext.protocol.ContextConnectorStatus;

/**
 * Whether the user's subscription grants the context permissions, and the application's status.
 * Reads the core on each call, as the checker may be built while the core is still starting.
 */
public class PermissionChecker {
  private final ContextRequest core;

  public PermissionChecker(ContextRequest core) {
    this.core = core;
  }

  public boolean isGranted() {
    return core.getApplicationInfo().isSubscribed();
  }

  /** Status code ENABLED when the application is enabled, else GIMBAL_NOT_ENABLED. */
  public ContextConnectorStatus getStatus() {
    ContextConnectorError code = core.getApplicationInfo().getStatus() == ApplicationStatus.ENABLED
        ? ContextConnectorError.ENABLED : ContextConnectorError.GIMBAL_NOT_ENABLED;
    return new ContextConnectorStatus(code.getErrorCode(), isGranted());
  }
}
