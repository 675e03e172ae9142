package com.dorrizo.usercontext.handlers;

import com.zalsavo.faar.privacy.PrivacyConsent;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.user.application.ApplicationInfo;
import com.zalsavo.faar.service.user.application.ApplicationStatus;
import com.dorrizo.usercontext.protocol.ContextConnectorError;
import com.dorrizo.usercontext.protocol.ContextConnectorStatus;

/**
 * Completes a status request from the application's state and the user's consent: an enabled
 * application gets its status (permissions granted when subscribed and consent accepted), any
 * other state fails with GIMBAL_NOT_ENABLED.
 */
public class ContextDispatcher {
  private final ApplicationInfo applicationInfo;
  private final PrivacyConsent privacyConsent;

  public ContextDispatcher(ApplicationInfo applicationInfo, PrivacyConsent privacyConsent) {
    this.applicationInfo = applicationInfo;
    this.privacyConsent = privacyConsent;
  }

  public void dispatch(ServiceCallback<ContextConnectorStatus> request) {
    if (applicationInfo.getStatus() == ApplicationStatus.ENABLED) {
      // Client-only mode has no privacy consent; the subscription alone decides there.
      boolean granted = applicationInfo.isSubscribed() && (privacyConsent == null || privacyConsent.isAccepted());
      request.success(new ContextConnectorStatus(ContextConnectorError.ENABLED.getErrorCode(), granted));
    } else {
      request.failure(ContextConnectorError.GIMBAL_NOT_ENABLED.getErrorCode(),
          ContextConnectorError.GIMBAL_NOT_ENABLED.getErrorMessage());
    }
  }
}
