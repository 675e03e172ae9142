package com.zalsavo.faar.service.place.sighting.visit;

import android.location.Location;

import com.fenrirel.location.GeoFenceCircle;
import com.zalsavo.faar.protocol.OrganizationPlace;
import com.zalsavo.faar.protocol.OrganizationPlaceEvent;
import com.zalsavo.faar.protocol.User;
import com.zalsavo.faar.protocol.analytics.ClientEvent;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.ServiceLifecycle;
import com.zalsavo.faar.service.location.LocationEvent;
import com.zalsavo.faar.service.user.UserListener;
import com.dorrizo.usercontext.connector.UserContextBackend;
import com.dorrizo.usercontext.internal.converters.OrganizationPlaceConverter;
import com.dorrizo.usercontext.internal.place.PlaceMonitoringFilters;
import com.dorrizo.usercontext.listeners.PlaceEventDispatcher;
import com.dorrizo.usercontext.protocol.PlaceEvent;
import com.dorrizo.usercontext.request.event.parse.ContextRequestHandler;

import java.util.List;
import java.util.Map;

/**
 * Server-mode sighting monitor: checks each location fix against the geofence circles of the
 * organization places the request handler gives and the monitoring filters let through. An arrival
 * ("AT") or a departure ("LEFT") is kept in the visit store, dispatched as a place event to the
 * clients and logged as a client event; an arrival also goes to the visit tracker and the place
 * event listener.
 */
public class VisitMonitor implements SightingMonitor, UserListener {
	private final VisitStore store;
	private final UserContextBackend backend;
	private final PlaceEventDispatcher dispatcher;
	private final ContextRequestHandler places;
	private final PlaceMonitoringFilters filters;
	private final OrganizationPlaceConverter converter = new OrganizationPlaceConverter();
	private volatile VisitTracker tracker;
	private volatile ServiceLifecycle<OrganizationPlaceEvent> placeEventListener;
	private long lastFix = Long.MIN_VALUE;

	public VisitMonitor(VisitStore store, UserContextBackend backend, PlaceEventDispatcher dispatcher,
			ContextRequestHandler places, PlaceMonitoringFilters filters) {
		this.store = store;
		this.backend = backend;
		this.dispatcher = dispatcher;
		this.places = places;
		this.filters = filters;
	}

	@Override
	public final void setVisitTracker(VisitTracker tracker) {
		this.tracker = tracker;
	}

	@Override
	public final void setPlaceEventListener(ServiceLifecycle<OrganizationPlaceEvent> listener) {
		this.placeEventListener = listener;
	}

	@Override
	public final void onLocationChanged(final LocationEvent event) {
		places.getOrganizationPlaces(new ServiceCallback<List<OrganizationPlace>>() {
			@Override
			public void success(List<OrganizationPlace> all) {
				check(all, event);
			}

			@Override
			public void failure(int code, String reason) {
				// the fix is checked again with the next one
			}
		});
	}

	/** Visits of another user are not continued. */
	@Override
	public final void onUserChanged(User user) {
		store.clear();
	}

	final synchronized void check(List<OrganizationPlace> all, LocationEvent at) {
		// The first fixes wait for the area's places, so a later fix can be checked first: an older one then says nothing.
		if (at.getTime() < lastFix) {
			return;
		}
		lastFix = at.getTime();
		Map<Long, Long> visits = store.getVisits();
		for (OrganizationPlace place : all) {
			if (place.getId() == null || !filters.isMonitored(place)) {
				continue;
			}
			boolean inside = contains(place.getGeoFenceCircle(), at);
			if (inside && !visits.containsKey(place.getId())) {
				store.put(place.getId(), at.getTime());
				report("AT", place, at.getTime());
			} else if (!inside && visits.containsKey(place.getId())) {
				store.remove(place.getId());
				report("LEFT", place, at.getTime());
			}
		}
	}

	private void report(String type, OrganizationPlace place, long time) {
		PlaceEvent event = new PlaceEvent();
		event.setEventType(type);
		event.setPlaceType("ORGANIZATION");
		event.setPlaceId(place.getId());
		event.setTime(time);
		event.setPlace(converter.toPlace(place));
		dispatcher.dispatchPlaceEvent(event);

		ClientEvent logged = new ClientEvent();
		logged.setType("PLACE_" + type);
		logged.getAttributes().put("PLACE_ID", String.valueOf(place.getId()));
		backend.logClientEvent(logged);

		if ("AT".equals(type)) {
			OrganizationPlaceEvent visit = new OrganizationPlaceEvent();
			visit.setOrganizationId(place.getOrganizationId());
			visit.setPlaceId(place.getId());
			visit.setTime(time);
			VisitTracker t = tracker;
			if (t != null) {
				try {
					t.track(visit);
				} catch (RuntimeException e) {
					// the visit is not sent again; the place event still goes on
				}
			}
			ServiceLifecycle<OrganizationPlaceEvent> listener = placeEventListener;
			if (listener != null) {
				listener.onEvent(visit);
			}
		}
	}

	private static boolean contains(GeoFenceCircle circle, LocationEvent at) {
		if (circle == null || circle.getLocation() == null) {
			return false;
		}
		float[] distance = new float[1];
		Location.distanceBetween(circle.getLocation().getLatitude(), circle.getLocation().getLongitude(),
				at.getLatitude(), at.getLongitude(), distance);
		return distance[0] <= circle.getRadius();
	}
}
