/*
 * Base for connectors that holds a service context and a connector. It offers three protected
 * steps: an application-enabled check, request dispatch through a new ContextDispatcher, and
 * publishing the context as the process-wide client in AppUtils.
 */
package com.dorrizo.usercontext.connector;

import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.privacy.PrivacyConsent;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.user.application.ApplicationInfo;
import com.zalsavo.faar.service.user.application.ApplicationStatus;
import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.handlers.ContextDispatcher;
import com.dorrizo.usercontext.protocol.ContextConnectorError;
import com.dorrizo.usercontext.protocol.ContextConnectorStatus;

public class BaseContextConnector {

  private final ContextConnector connector;
  /**
   * Stored context, read by the enabled check and by ensureInitialized. dispatchRequest uses the
   * context passed to it instead.
   */
  private final ContextRequest serviceContext;

  public BaseContextConnector(ContextRequest context, ContextConnector connector) {
    this.connector = connector;
    this.serviceContext = context;
  }

  /**
   * Returns the service context this connector works with.
   */
  public final ContextRequest getServiceContext() {
    return serviceContext;
  }

  public final ContextConnector getConnector() {
    return connector;
  }

  /**
   * Builds a new dispatcher from the given context's application info and privacy consent on every
   * call, so the next request picks up any change to either.
   */
  protected final void dispatchRequest(ContextRequest context,
      ServiceCallback<ContextConnectorStatus> request) {
    PrivacyConsent privacyConsent = context.getPrivacyConsent();
    ApplicationInfo applicationInfo = context.getApplicationInfo();
    ContextDispatcher dispatcher = new ContextDispatcher(applicationInfo,
        privacyConsent);
    dispatcher.dispatch(request);
  }

  protected final boolean isGimbalEnabled(Callback<?> callback) {
    // Only ENABLED passes. Any other status reports the not-enabled error through the callback's
    // failure method and returns false. Success never touches the callback, so callers must stop
    // when this returns false.
    if (this.serviceContext.getApplicationInfo().getStatus() != ApplicationStatus.ENABLED) {
      callback.failure(ContextConnectorError.GIMBAL_NOT_ENABLED.getErrorCode(),
          ContextConnectorError.GIMBAL_NOT_ENABLED.getErrorMessage());
      return false;
    }
    return true;
  }

  /**
   * Publishes this connector's service context as the process-wide context client when the
   * service has not done so yet, so that consent changes can refresh the context API.
   */
  protected final void ensureInitialized() {
    // The first context to arrive is kept, and later calls from other connectors leave it
    // unchanged.
    if (AppUtils.contextClient == null) {
      AppUtils.contextClient = serviceContext;
    }
  }

}
