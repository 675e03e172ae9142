/*
 * Declares the calls to the backend. Client events, location and the application info go out with
 * no callback, and only the log file URL comes back, asynchronously through ServiceCallback.
 */
package com.dorrizo.usercontext.connector;

import com.zalsavo.faar.protocol.analytics.ClientEvent;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.location.LocationEvent;
import com.zalsavo.faar.service.user.application.ApplicationInfo;

/** Where the SDK's client events go: the backend's event log. */
public interface UserContextBackend {
  void fetchClientLogFileUrl(ServiceCallback<String> callback);

  void logClientEvent(ClientEvent clientEvent);

  void setLocation(LocationEvent location);

  void setUserApplicationProcessor(ApplicationInfo applicationInfo);
}
