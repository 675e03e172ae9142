/*
 * Adapts the service's login callback to the caller's Callback<Void>: success drops the
 * credentials and reports null, and failure maps the service code.
 */
package com.dorrizo.usercontext.handlers;

import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.service.ServiceCallback;
import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.protocol.ApplicationCredentials;
import com.dorrizo.usercontext.protocol.ContextConnectorError;

/** Reports the application's registration to the caller, with failures mapped to ContextConnectorError. */
final class ApplicationLoginCallback implements ServiceCallback<ApplicationCredentials> {
  private final Callback<Void> callback;

  ApplicationLoginCallback(Callback<Void> callback) {
    this.callback = callback;
  }

  @Override
  public void success(ApplicationCredentials credentials) {
    callback.success(null);
  }

  @Override
  public void failure(int errorCode, String errorMessage) {
    // The original message is dropped; the caller gets the mapped error's own code and message.
    ContextConnectorError error = AppUtils.toContextError(errorCode);
    callback.failure(error.getErrorCode(), error.getErrorMessage());
  }
}
