package com.drasano.gimbalproximity.core.datamask;

import java.util.LinkedHashMap;
import java.util.Map;

import com.drasano.gimbalproximity.core.storage.SharedPreferencesStore;
import com.drasano.gimbalproximity.core.storage.Preferences;

/**
 * Holds all received data masks for further uses.
 */
public final class DataMaskCache {
  private static int maxSize = 2500;

  private static DataMaskCache instance;

  private Preferences<String> store;
  private Map<String, byte[]> cache;

  private DataMaskCache() {
    store = new SharedPreferencesStore<String>("proximity.datamasks", maxSize);
    cache = new LinkedHashMap<String, byte[]>();
  }

  public static DataMaskCache getInstance() {
    if (instance == null) {
      instance = new DataMaskCache();
    }
    return instance;
  }

  /**
   * Stores the mask against the application id given in uppercase.
   *
   * @param mask  the mask to be stored.
   * @param appId the key against which mask will be stored. Will be case insensitive.
   */
  public final void storeMask(String mask, String appId) {
    // Keys are upper-cased so "abc" and "ABC" share one stored mask.
    String key = normalizeKey(appId);
    this.store.put(key, mask);
    this.cache.remove(appId);
  }

  /**
   * Returns the upper cased string.
   */
  private static String normalizeKey(String key) {
    return key != null ? key.toUpperCase() : null;
  }

  /**
   * Returns the mask for given application id, null if no mask was stored.
   */
  public final byte[] getMask(String appId) {
    // The in-memory cache is keyed by appId as given, so "abc" and "ABC" get separate cache
    // entries for the same stored mask.
    byte[] mask = this.cache.get(appId);

    if (mask == null) {
      // fall back to the persistent store
      String key = normalizeKey(appId);
      String value = this.store.get(key, String.class);
      // The literal text "null" counts as no mask.
      if (value != null && !value.contentEquals("null")) {
        mask = com.fenrirel.util.AppUtils.hexToBytes(value);
        // store in cache
        if (mask != null) {
          // Only decoded masks are cached, so a failed decode is retried against the store on the
          // next call.
          this.cache.put(appId, mask);
        }
      }
    }
    return mask;
  }
}
