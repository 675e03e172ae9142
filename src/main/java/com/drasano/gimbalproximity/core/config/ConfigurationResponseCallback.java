/*
 * Handles the answer to the configuration request that VersionResponseCallback sends, and copies
 * two of its values into the RemoteConfiguration's preferences, where getValue and
 * getCurrentVersion read them.
 */
package com.drasano.gimbalproximity.core.config;

import com.drasano.gimbalproximity.ResponseCallback;
import com.drasano.gimbalproximity.core.service.protocol.ProximityGetConfigurationResponse;

final class ConfigurationResponseCallback implements ResponseCallback {

  private RemoteConfiguration remoteConfiguration = null;

  ConfigurationResponseCallback(RemoteConfiguration remoteConfiguration) {
    this.remoteConfiguration = remoteConfiguration;
  }

  @Override
  public final void onSuccess(Object responseObject) {
    ProximityGetConfigurationResponse response = (ProximityGetConfigurationResponse)responseObject;

    // Stored as text; SharedPreferencesStore parses it back into whatever class the reader asks
    // for.
    String interval = String.valueOf(response.getSightingsUploadInterval());
    this.remoteConfiguration.preferences
      .put("proximity-sightings-upload-interval", interval);

    // Saving the version makes the next version check skip the fetch while the server keeps
    // reporting the same one.
    this.remoteConfiguration.preferences
      .put("proximity-current-version", response.getVersion());
  }

  @Override
  public final void onError(int code, String message) {
    RemoteConfiguration.errorLog.d("Error occurred while getting configuration. Error code [{}], message [{}]", code, message);
  }
}
