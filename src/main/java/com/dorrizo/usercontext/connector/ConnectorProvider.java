package com.dorrizo.usercontext.connector;

import android.content.Context;

import com.zalsavo.faar.service.util.UserContextProperties;
import com.dorrizo.usercontext.impl.ApiClient;

/**
 * Lazily creates the shared connector and API client.
 */
public class ConnectorProvider {

  private static ContextConnector connector;
  private static ApiClient apiClient;

  /**
   * Both instances are created once and kept in static fields. Only the first caller's Context is
   * used, and contexts passed later are ignored.
   */
  protected static ContextConnector getConnector(final Context context) {
    if (connector == null) {
      connector = new ContextConnector(getApiClient(context));
    }
    return connector;
  }

  /**
   * Creates the client on the first call and returns the cached one after that.
   */
  protected static ApiClient getApiClient(final Context context) {
    if (apiClient == null) {
      UserContextProperties properties = new UserContextProperties(context);
      apiClient = new ApiClient(context, properties.getApiKey(),
          properties.isCustomOptIn());
    }
    return apiClient;
  }
}
