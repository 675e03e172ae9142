/*
 * Stores a place monitor, a client registry strategy, an organization place converter and a
 * parser, which it takes at construction. getOrganizationPlaces hands the caller's callback
 * straight to the place monitor.
 */
package com.dorrizo.usercontext.request.event.parse;

import com.zalsavo.faar.protocol.OrganizationPlace;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.client.ClientRegistryStrategy;
import com.zalsavo.faar.service.place.CallbackDispatcher;
import com.dorrizo.usercontext.internal.converters.OrganizationPlaceConverter;

import java.util.List;

/** Answers the clients' context requests from the place monitor and the client registry strategy. */
public class ContextRequestHandler {
  private final CallbackDispatcher placeMonitor;
  private final ClientRegistryStrategy registryStrategy;
  private final OrganizationPlaceConverter converter;
  private final ContextParser parser;

  public ContextRequestHandler(CallbackDispatcher placeMonitor, ClientRegistryStrategy registryStrategy,
      OrganizationPlaceConverter converter, ContextParser parser) {
    this.placeMonitor = placeMonitor;
    this.registryStrategy = registryStrategy;
    this.converter = converter;
    this.parser = parser;
  }

  /** The organization places the place monitor knows. */
  public void getOrganizationPlaces(ServiceCallback<List<OrganizationPlace>> callback) {
    // Nothing is converted here. The caller gets the monitor's OrganizationPlace list as it is,
    // and the monitor decides whether success or failure is called, and on which thread.
    placeMonitor.getOrganizationPlaces(callback);
  }
}
