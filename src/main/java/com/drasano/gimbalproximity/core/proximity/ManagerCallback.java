/*
 * Relays the outcome of the service binding that ProximityManager.startWithListener starts:
 * success reports a started service, and errors pass their status and message unchanged to the
 * listener the manager holds when the result arrives.
 */
package com.drasano.gimbalproximity.core.proximity;

import com.drasano.gimbalproximity.ResponseCallback;

/**
 * Adapts between service operations and public interface listener.
 * <p/>
 */
final class ManagerCallback implements ResponseCallback {

    private ProximityManager manager;

    ManagerCallback(ProximityManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onSuccess(Object ignored) {
        manager.listener.serviceStarted();
    }

    @Override
    public final void onError(int status, String statusString) {
        manager.listener.startServiceFailed(status, statusString);
    }
}
