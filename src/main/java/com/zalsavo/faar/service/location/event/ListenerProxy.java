/*
 * Forwards each location event first to the client registry and then to the sighting monitor, in
 * that order on the caller's thread. If the client registry throws, the event never reaches the
 * sighting monitor.
 */
package com.zalsavo.faar.service.location.event;

import com.zalsavo.faar.service.client.registry.ClientRegistry;
import com.zalsavo.faar.service.location.LocationEvent;
import com.zalsavo.faar.service.location.geofence.LocationListener;
import com.zalsavo.faar.service.place.sighting.visit.SightingMonitor;

/**
 * Hands each location event to this device's context client and to the sighting monitor.
 */
public class ListenerProxy implements LocationListener {
	private final ClientRegistry clients;
	private final SightingMonitor sightings;

	public ListenerProxy(ClientRegistry clients, SightingMonitor sightings) {
		this.clients = clients;
		this.sightings = sightings;
	}

	@Override
	public final void onLocationChanged(LocationEvent event) {
		clients.onLocationChanged(event);
		sightings.onLocationChanged(event);
	}
}
