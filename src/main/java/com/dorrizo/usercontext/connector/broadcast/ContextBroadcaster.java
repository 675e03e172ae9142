/*
 * Keeps four collaborators handed in at construction in final fields: two CallbackDispatchers, a
 * SightingMonitor as the place source, and a ClientRegistryStrategy.
 */
package com.dorrizo.usercontext.connector.broadcast;

import com.zalsavo.faar.service.client.ClientRegistryStrategy;
import com.zalsavo.faar.service.place.CallbackDispatcher;
import com.zalsavo.faar.service.place.sighting.visit.SightingMonitor;

/** Ties the location facade's geofence and place sources to the client registry and place monitor. */
public class ContextBroadcaster {
  private final CallbackDispatcher geofenceSource;
  private final SightingMonitor placeSource;
  private final ClientRegistryStrategy registryStrategy;
  private final CallbackDispatcher placeMonitor;

  /**
   * Both dispatcher parameters share a type, so swapping geofenceSource and placeMonitor at a call
   * site compiles unnoticed. The order is geofence source, place source, registry strategy, place
   * monitor.
   */
  public ContextBroadcaster(CallbackDispatcher geofenceSource, SightingMonitor placeSource,
      ClientRegistryStrategy registryStrategy, CallbackDispatcher placeMonitor) {
    this.geofenceSource = geofenceSource;
    this.placeSource = placeSource;
    this.registryStrategy = registryStrategy;
    this.placeMonitor = placeMonitor;
  }
}
