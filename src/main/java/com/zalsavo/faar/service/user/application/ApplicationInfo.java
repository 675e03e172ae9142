package com.zalsavo.faar.service.user.application;

import com.dorrizo.usercontext.protocol.ApplicationCredentials;
import com.dorrizo.usercontext.storage.settings.remote.connector.ConnectorListener;
import com.zalsavo.faar.protocol.UserApplication;
import com.zalsavo.faar.service.ServiceCallback;

import java.util.List;

/**
 * This app's registration with the backend for the logged-in user.
 */
public interface ApplicationInfo {
    void setConnectorListener(ConnectorListener connectorListener);

    boolean isRegistered();

    void register(ApplicationCredentials credentials, ServiceCallback<ApplicationCredentials> callback);

    boolean isSubscribed();

    long getApplicationId();

    long getOrganizationId();

    ApplicationStatus getStatus();

    void fetchApplications(ServiceCallback<List<UserApplication>> callback);

    void addApplicationListener(ApplicationListener listener);

    void shutdown();
}
