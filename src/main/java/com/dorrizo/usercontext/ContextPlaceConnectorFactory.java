/*
 * Builds one PlaceConnector lazily on the first call and returns it on every later call; the
 * method is synchronized, so concurrent first calls cannot build two.
 */
package com.dorrizo.usercontext;

import android.content.Context;

import com.dorrizo.usercontext.impl.PlaceConnector;

/** Hands out the one place connector of the process. */
public final class ContextPlaceConnectorFactory {
  private static ContextPlaceConnector connector;

  private ContextPlaceConnectorFactory() {
  }

  /**
   * Later calls ignore their context argument.
   */
  public static synchronized ContextPlaceConnector get(Context context) {
    if (connector == null) {
      connector = new PlaceConnector(context);
    }
    return connector;
  }
}
