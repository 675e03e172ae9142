package com.dorrizo.usercontext.connector.callback;

import com.zalsavo.faar.service.user.application.ApplicationStatus;
import com.dorrizo.usercontext.ContextCoreStatus;
import com.dorrizo.usercontext.connector.ContextRequest;

/** The core's status as the application sees it, read from the application's registration on each call. */
public class StatusProvider {
  private final ContextRequest core;

  public StatusProvider(ContextRequest core) {
    this.core = core;
  }

  /** True while the application is enabled and the user's subscription stands. */
  public boolean isPermissionEnabled() {
    return getStatus() == ContextCoreStatus.ENABLED && core.getApplicationInfo().isSubscribed();
  }

  public ContextCoreStatus getStatus() {
    ApplicationStatus status = core.getApplicationInfo().getStatus();
    if (status == ApplicationStatus.ENABLED) return ContextCoreStatus.ENABLED;
    if (status == ApplicationStatus.DISABLED) return ContextCoreStatus.DISABLED;
    return ContextCoreStatus.NOT_ENABLED;
  }
}
