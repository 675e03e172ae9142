/*
 * Handles the server's version answer to RemoteConfiguration.refresh and requests the full
 * configuration only when that version is new.
 */
package com.drasano.gimbalproximity.core.config;

import com.drasano.gimbalproximity.ResponseCallback;
import com.drasano.gimbalproximity.core.service.protocol.ProximityGetConfiguratonVersionResponse;

import org.springframework.util.StringUtils;

final class VersionResponseCallback implements ResponseCallback {

  private RemoteConfiguration remoteConfiguration = null;

  VersionResponseCallback(RemoteConfiguration remoteConfiguration) {
    this.remoteConfiguration = remoteConfiguration;
  }

  @Override
  public final void onSuccess(Object responseObject) {
    ProximityGetConfiguratonVersionResponse response = (ProximityGetConfiguratonVersionResponse)responseObject;

    String version = response.getMbrVersion();
    String currentVersion = this.remoteConfiguration.getCurrentVersion();

    // E.g. with "3" stored, a reported "4" starts a fetch, while "3", blank or null does nothing;
    // with no stored version, any non-blank version is fetched.
    if ((StringUtils.hasText(version) && !version.equals(currentVersion))) {
      // The receiver UUID comes from this response, not from the id that refresh read from the
      // store.
      this.remoteConfiguration.configService.getConfiguration(version, response.getReceiverUUID(),
        new ConfigurationResponseCallback(this.remoteConfiguration));
    }
  }

  @Override
  public final void onError(int code, String message) {
    RemoteConfiguration.errorLog.d("Error occurred while getting configuration version. Error code [{}], message [{}]", code, message);
  }
}
