/*
 * Carries the register-user reply back to RegistrationManager, which keeps the returned
 * identifier, and reports the result to a listener that may be null. RegistrationManager passes
 * null after its token exchange, so on that path the outcome is not reported anywhere.
 */
package com.drasano.gimbalproximity.core.proximity.registration;

import com.ralrelix.android.battery.ResultListener;
import com.drasano.gimbalproximity.ResponseCallback;
import com.drasano.gimbalproximity.core.service.protocol.RegisterUserResponse;

/**
 * A success updates the stored identifier, and an error is logged; the listener, if any, hears of
 * both.
 */
final class RegisterUserCallback implements ResponseCallback<RegisterUserResponse> {

    private RegistrationManager outer;
    private ResultListener listener;

    RegisterUserCallback(RegistrationManager outer, ResultListener listener) {
        this.outer = outer;
        this.listener = listener;
    }

    @Override
    public final void onSuccess(RegisterUserResponse response) {
        response.toString();
        outer.handleRegisterUserResponse(response);
        if (listener != null) {
            listener.onSuccess();
        }
    }

    @Override
    public final void onError(int status, String statusString) {
        // An error leaves the stored identifier as it was.
        RegistrationManager.errorLogger.d(statusString);
        if (listener != null) {
            listener.onFailure(status, statusString);
        }
    }
}
