/*
 * Bridges the configuration service's delete-session reply to RegistrationManager and to an
 * optional ResultListener. A null listener, as passed when the caller wants no report, simply
 * receives nothing.
 */
package com.drasano.gimbalproximity.core.proximity.registration;

import com.ralrelix.android.battery.ResultListener;
import com.drasano.gimbalproximity.ResponseCallback;
import com.drasano.gimbalproximity.core.service.protocol.DeleteSessionDataResponse;

/**
 * A success goes to handleDeleteSessionResponse, and an error is logged; the listener, if any,
 * hears of both.
 */
final class DeleteSessionCallback implements ResponseCallback<DeleteSessionDataResponse> {

    private RegistrationManager outer;
    private ResultListener listener;

    DeleteSessionCallback(RegistrationManager outer, ResultListener listener) {
        this.outer = outer;
        this.listener = listener;
    }

    @Override
    public final void onSuccess(DeleteSessionDataResponse response) {
        response.toString();
        // The manager handles the reply before the listener is told, so a listener already sees
        // the replaced uuid when the reply carried one.
        outer.handleDeleteSessionResponse(response);
        if (listener != null) {
            listener.onSuccess();
        }
    }

    @Override
    public final void onError(int status, String statusString) {
        RegistrationManager.errorLogger.d(statusString);
        if (listener != null) {
            listener.onFailure(status, statusString);
        }
    }
}
