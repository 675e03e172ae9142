package com.zalsavo.faar.service.eventlog;

import com.dorrizo.usercontext.connector.UserContextBackend;
import com.zalsavo.faar.protocol.analytics.ClientEvent;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.location.LocationEvent;
import com.zalsavo.faar.service.user.application.ApplicationInfo;

/**
 * The event backend of client-only mode: events stay on the device, and there is no log file URL.
 */
public class NullUserContextBackend implements UserContextBackend {
    @Override
    public final void fetchClientLogFileUrl(ServiceCallback<String> callback) {
        callback.failure(20000, "Client only mode not implemented");
    }

    @Override
    public final void logClientEvent(ClientEvent clientEvent) {
    }

    @Override
    public final void setLocation(LocationEvent location) {
    }

    @Override
    public final void setUserApplicationProcessor(ApplicationInfo applicationInfo) {
    }
}
