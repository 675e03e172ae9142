/*
 * Logs an application in through two chained asynchronous steps. First the user service registers
 * a user. Only when that succeeds are the stored credentials registered with the application info,
 * and ApplicationLoginCallback reports the final outcome to the caller. A failure in user
 * registration ends the chain without the second step.
 */
package com.dorrizo.usercontext.handlers;

import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.protocol.User;
import com.zalsavo.faar.service.user.UserService;
import com.zalsavo.faar.service.user.application.ApplicationInfo;
import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.protocol.ApplicationCredentials;
import com.dorrizo.usercontext.protocol.ContextConnectorError;

public final class ApplicationAuthenticator {

    private final UserService userService;
    private final ApplicationInfo applicationInfo;
    private final ApplicationCredentials credentials;

    public ApplicationAuthenticator(UserService userService, ApplicationInfo applicationInfo, ApplicationCredentials credentials) {
        this.userService = userService;
        this.applicationInfo = applicationInfo;
        this.credentials = credentials;
    }

    public void login(final Callback<Void> callback) {
        userService.register(new ServiceCallback<User>() {
            @Override
            public void success(User user) {
                // The returned User is not used; its success only allows this step to run.
                applicationInfo.register(credentials, new ApplicationLoginCallback(callback));
            }

            @Override
            public void failure(int errorCode, String errorMessage) {
                // The service's own message is dropped; the caller gets the mapped error's code
                // and message instead.
                ContextConnectorError error = AppUtils.toContextError(errorCode);
                callback.failure(error.getErrorCode(), error.getErrorMessage());
            }
        });
    }

}
