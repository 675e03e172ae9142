/*
 * Supplies values downloaded from the server and cached in the "proximity.shared.preferences"
 * store. refresh sends the stored receiver id to ask for the configuration version.
 * VersionResponseCallback compares that version with getCurrentVersion and, only when it differs,
 * ConfigurationResponseCallback writes the new values into the store that getValue reads.
 */
package com.drasano.gimbalproximity.core.config;

import android.content.Context;

import com.drasano.gimbalproximity.core.context.ProximityContext;
import com.drasano.gimbalproximity.core.datamask.ProximityStore;
import com.drasano.gimbalproximity.core.service.api.ConfigurationApi;
import com.drasano.gimbalproximity.core.service.api.ProximityApiClient;
import com.drasano.gimbalproximity.core.storage.SharedPreferencesStore;
import com.drasano.gimbalproximity.core.storage.Preferences;

import org.springframework.util.StringUtils;

public class RemoteConfiguration implements ConfigurationSource {

  final static com.ralrelix.logging.TraceLogger log = com.fenrirel.util.AppUtils.newTraceLogger(RemoteConfiguration.class.getName());
  final static com.ralrelix.logging.Logger errorLog = com.fenrirel.util.AppUtils.newLogger(RemoteConfiguration.class.getName());

  /**
   * Package-private so the callbacks can send the follow-up request and store its results here.
   */
  ConfigurationApi configService;
  private ProximityStore versionStore;
  Preferences<String> preferences;

  public RemoteConfiguration() {
    Context context = ProximityContext.getInstance().getContext();
    this.configService = ProximityApiClient.getInstance();
    this.versionStore = new ProximityStore(context);
    this.preferences = new SharedPreferencesStore<String>("proximity.shared.preferences");
  }

  @Override
  public final void refresh() {
    // Without a receiver id that has text, nothing is requested and the cached values stay as they
    // are.
    String mobileBeaconReceiverID = this.versionStore.getReceiverId();

    // asks for the latest version; the callback fetches the configuration when it differs
    if (StringUtils.hasText(mobileBeaconReceiverID)) {
      this.configService.getConfigurationVersion(mobileBeaconReceiverID, new VersionResponseCallback(this));
    }
  }

  @Override
  public final <T> T getValue(String key, Class<T> clazz) {
    // Same file as preferences, typed to T so the text is parsed into the requested class; a
    // missing key gives null and the composite tries the next source.
    Preferences<T> shared = new SharedPreferencesStore<T>("proximity.shared.preferences");
    return shared.get(key, clazz);
  }

  protected final String getCurrentVersion() {
    String version = preferences.get("proximity-current-version", String.class);
    return version != null ? version.toString() : null;
  }
}
