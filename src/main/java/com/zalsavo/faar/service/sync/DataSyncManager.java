package com.zalsavo.faar.service.sync;

import com.fenrirel.denali.DenaliBridge;
import com.ralrelix.android.util.Clock;
import com.zalsavo.faar.service.EndpointUrls;
import com.zalsavo.faar.service.cache.privateapi.ContentCache;
import com.zalsavo.faar.service.rest.privateapi.RestApi;
import com.zalsavo.faar.service.user.LoginListener;
import com.zalsavo.gojira.denali.DenaliServiceConnector;

/**
 * Keeps the device data the service synchronises with the backend; its sync listener drops that
 * data, and the private cache, when the user logs out.
 */
public class DataSyncManager {
    private final SyncPreferences preferences;
    private final ContentCache cache;

    private final LoginListener syncListener = new LoginListener() {
        @Override
        public void reset() {
            preferences.clear();
            cache.clear();
        }
    };

    public DataSyncManager(DenaliBridge locator, SyncPreferences preferences, RestApi restApi, EndpointUrls endpoints,
                           ContentCache cache, Clock clock, DenaliServiceConnector denali) {
        this.preferences = preferences;
        this.cache = cache;
    }

    public final LoginListener getSyncListener() {
        return syncListener;
    }
}
