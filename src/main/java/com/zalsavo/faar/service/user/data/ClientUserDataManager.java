package com.zalsavo.faar.service.user.data;

import com.dorrizo.usercontext.protocol.ApplicationCredentials;
import com.dorrizo.usercontext.storage.settings.remote.connector.ConnectorListener;
import com.zalsavo.faar.protocol.UserApplication;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.user.application.ApplicationInfo;
import com.zalsavo.faar.service.user.application.ApplicationListener;
import com.zalsavo.faar.service.user.application.ApplicationStatus;

import java.util.List;

/**
 * The application registration of client-only mode: the app is enabled on the device itself; there
 * is no backend registration, organization or application list.
 */
public class ClientUserDataManager implements ApplicationInfo {
    @Override
    public final void setConnectorListener(ConnectorListener connectorListener) {
    }

    @Override
    public final boolean isRegistered() {
        return true;
    }

    @Override
    public final void register(ApplicationCredentials credentials, ServiceCallback<ApplicationCredentials> callback) {
        callback.success(credentials);
    }

    @Override
    public final boolean isSubscribed() {
        return true;
    }

    @Override
    public final long getApplicationId() {
        throw new IllegalStateException("No application id in client only mode");
    }

    @Override
    public final long getOrganizationId() {
        throw new IllegalStateException("No organization in client only mode");
    }

    @Override
    public final ApplicationStatus getStatus() {
        return ApplicationStatus.ENABLED;
    }

    @Override
    public final void fetchApplications(ServiceCallback<List<UserApplication>> callback) {
        callback.failure(20000, "Client only mode not implemented");
    }

    @Override
    public final void addApplicationListener(ApplicationListener listener) {
    }

    @Override
    public final void shutdown() {
    }
}
