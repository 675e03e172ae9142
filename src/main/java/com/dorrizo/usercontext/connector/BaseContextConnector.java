package com.dorrizo.usercontext.connector;

import com.zalsavo.faar.privacy.PrivacyConsent;
import com.zalsavo.faar.service.user.application.ApplicationInfo;
import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.internal.ContextRequest;
import com.dorrizo.usercontext.handlers.ContextDispatcher;
import com.dorrizo.usercontext.protocol.ContextConnectorError;

public class BaseContextConnector {

  private final ContextConnector connector;
  private final ServiceContext serviceContext;

  public BaseContextConnector(ServiceContext context, ContextConnector connector) {
    this.connector = connector;
    this.serviceContext = context;
  }

  /**
   * Returns the service context this connector works with.
   */
  public final ServiceContext getServiceContext() {
    return serviceContext;
  }

  public final ContextConnector getConnector() {
    return connector;
  }

  /**
   * Uses the application info and privacy consent of the context passed in, not the stored
   * serviceContext. A new dispatcher is built for every request.
   */
  protected final void dispatchRequest(ServiceContext context,
      ContextRequest request) {
    PrivacyConsent privacyConsent = context.getPrivacyConsent();
    ApplicationInfo applicationInfo = context.getApplicationInfo();
    ContextDispatcher dispatcher = new ContextDispatcher(applicationInfo,
        privacyConsent);
    dispatcher.dispatch(request);
  }

  /**
   * When the application is disabled, reports GIMBAL_NOT_ENABLED to the callback and returns
   * false. When it is enabled, the callback is not touched.
   */
  protected final boolean isGimbalEnabled(Callback<?> callback) {
    if (!this.serviceContext.getApplicationInfo().isEnabled()) {
      callback.failure(ContextConnectorError.GIMBAL_NOT_ENABLED.getErrorCode(),
          ContextConnectorError.GIMBAL_NOT_ENABLED.getErrorMessage());
      return false;
    }
    return true;
  }

}
