/*
 * Splits a successful status request into onGranted or onDenied for subclasses, while failures
 * skip both hooks and go straight to the wrapped callback.
 */
package com.dorrizo.usercontext.impl;

import com.zalsavo.faar.service.ServiceCallback;
import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.protocol.ContextConnectorPermissions;
import com.dorrizo.usercontext.protocol.ContextConnectorStatus;

/** A status request that goes on by whether the user granted the permissions; errors go to the callback. */
public abstract class PermissionCallback implements ServiceCallback<ContextConnectorStatus> {
  private final Callback<?> callback;

  public PermissionCallback(Callback<?> callback) {
    this.callback = callback;
  }

  public abstract void onGranted(ContextConnectorPermissions permissions);

  public abstract void onDenied(ContextConnectorPermissions permissions);

  /**
   * Final, so subclasses can only supply the two hooks and not change the routing.
   */
  @Override
  public final void success(ContextConnectorStatus status) {
    // The permission flag from the status decides the branch; both hooks get the same permissions
    // object.
    ContextConnectorPermissions permissions = new ContextConnectorPermissions(status.isPermissionEnabled());
    if (permissions.isEnabled()) {
      onGranted(permissions);
    } else {
      onDenied(permissions);
    }
  }

  @Override
  public final void failure(int errorCode, String errorMessage) {
    callback.failure(errorCode, errorMessage);
  }
}
