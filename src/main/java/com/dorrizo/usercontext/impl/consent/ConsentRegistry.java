package com.dorrizo.usercontext.impl.consent;

import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.connector.ContextRequest;
import com.dorrizo.usercontext.handlers.ApplicationAuthenticator;
import com.dorrizo.usercontext.impl.core.CoreConnector;

/** Enables the user once consent is given: logs the user in and registers the application. */
public class ConsentRegistry {
  private CoreConnector core;

  public void setCore(CoreConnector core) {
    this.core = core;
  }

  public void register(Callback<Void> callback) {
    ContextRequest request = core.getServiceContext();
    new ApplicationAuthenticator(request.getUserService(), request.getApplicationInfo(),
        core.getConnector().getApiClient().getRegistrationInfo()).login(callback);
  }
}
