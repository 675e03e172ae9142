package com.dorrizo.usercontext.connector;

import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.ServiceCore;
import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.impl.ApiClient;
import com.dorrizo.usercontext.protocol.ContextConnectorError;

/** The connectors' calls on the backend that act on the user as a whole. */
public class ContextConnector {
  private final ApiClient apiClient;

  public ContextConnector(ApiClient apiClient) {
    this.apiClient = apiClient;
  }

  public ApiClient getApiClient() {
    return apiClient;
  }

  /** Deletes the user, with all that the backend keeps for it, and the account on this device. */
  public void deleteUserData(final Callback<Void> callback) {
    ServiceCore.getInstance(apiClient.getContext()).getUserService().unregister(new ServiceCallback<Void>() {
      @Override
      public void success(Void result) {
        callback.success(null);
      }

      @Override
      public void failure(int errorCode, String errorMessage) {
        ContextConnectorError error = AppUtils.toContextError(errorCode);
        callback.failure(error.getErrorCode(), error.getErrorMessage());
      }
    });
  }
}
