/*
 * Completes RegistrationManager.register: the manager stores a reply before the caller's callback
 * gets success with a null value, and errors are logged then passed on unchanged.
 */
package com.drasano.gimbalproximity.core.proximity.registration;

import com.drasano.gimbalproximity.ResponseCallback;
import com.drasano.gimbalproximity.core.service.protocol.RegisterResponse;

final class RegisterCallback implements ResponseCallback<RegisterResponse> {

    private RegistrationManager outer;
    private ResponseCallback callback;

    RegisterCallback(RegistrationManager outer, ResponseCallback callback) {
        this.outer = outer;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(RegisterResponse response) {
        response.toString();
        // This stores the uuid and restarts the engine before the caller learns of success.
        outer.handleRegisterResponse(response);
        callback.onSuccess(null);
    }

    @Override
    public final void onError(int status, String statusString) {
        RegistrationManager.errorLogger.d(statusString);
        callback.onError(status, statusString);
    }
}
