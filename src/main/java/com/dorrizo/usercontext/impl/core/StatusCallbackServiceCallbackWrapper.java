/*
 * Adapts a status request to StatusCallback: any successful status calls enabled, and a failure
 * calls disabled with the same code and message.
 */
package com.dorrizo.usercontext.impl.core;

import com.zalsavo.faar.service.ServiceCallback;
import com.dorrizo.usercontext.StatusCallback;
import com.dorrizo.usercontext.protocol.ContextConnectorPermissions;
import com.dorrizo.usercontext.protocol.ContextConnectorStatus;

/** Turns a status result into StatusCallback.enabled or disabled. */
final class StatusCallbackServiceCallbackWrapper implements ServiceCallback<ContextConnectorStatus> {
  private final StatusCallback callback;

  StatusCallbackServiceCallbackWrapper(StatusCallback callback) {
    this.callback = callback;
  }

  @Override
  public void success(ContextConnectorStatus status) {
    // enabled is called even when permission is off; the permissions argument carries that flag.
    callback.enabled(new ContextConnectorPermissions(status.isPermissionEnabled()));
  }

  @Override
  public void failure(int errorCode, String errorMessage) {
    callback.disabled(errorCode, errorMessage);
  }
}
