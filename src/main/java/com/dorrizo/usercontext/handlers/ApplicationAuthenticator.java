package com.dorrizo.usercontext.handlers;

import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.user.UserApplicationStore;
import com.zalsavo.faar.service.user.application.ApplicationInfo;
import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.protocol.ApplicationCredentials;
import com.dorrizo.usercontext.protocol.ContextConnectorError;

/**
 * Logs the user in first, then registers the application with the credentials given at
 * construction.
 */
public final class ApplicationAuthenticator {

    private final UserApplicationStore userService;
    private final ApplicationInfo registrationService;
    private final ApplicationCredentials credentials;

    public ApplicationAuthenticator(UserApplicationStore userApplicationStore, ApplicationInfo applicationInfoService, ApplicationCredentials credentials) {
        this.userService = userApplicationStore;
        this.registrationService = applicationInfoService;
        this.credentials = credentials;
    }

    public void login(final Callback<Void> callback) {
ApplicationAuthenticator authenticator = this;
        // Registration runs only after login succeeds. A login failure reaches the caller mapped
        // to ContextConnectorError, and registration is never attempted.
        userService.login(new ServiceCallback<Void>() {
            @Override
            public void success(Void o) {
                // The registration outcome reaches the caller through ApplicationLoginCallback.
                authenticator.registrationService.registerApplication(authenticator.credentials, new ApplicationLoginCallback(callback));
            }

            @Override
            public void failure(int errorCode, String errorMessage) {
                ContextConnectorError error = AppUtils.toContextError(errorCode);
                callback.failure(error.getErrorCode(), error.getErrorMessage());
            }
        });
    }

}
