/*
 * Feeds VisitMonitor a series of fixes around one place, id 11 of organization 7, with a geofence
 * circle of radius 150. One list records, in order, the place events dispatched, the client events
 * logged and the visit events given to the listener. The collaborators are small inner classes.
 * Backend logs client events into the list, Places always answers with the single place, and
 * Geofencing reports every setting enabled.
 */
package com.zalsavo.faar.service.place.sighting.visit;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import org.robolectric.RuntimeEnvironment;

import com.dorrizo.usercontext.connector.UserContextBackend;
import com.dorrizo.usercontext.internal.converters.OrganizationPlaceConverter;
import com.dorrizo.usercontext.internal.place.PlaceMonitoringFilters;
import com.dorrizo.usercontext.listeners.PlaceEventDispatcher;
import com.dorrizo.usercontext.listeners.PlaceEventSink;
import com.dorrizo.usercontext.protocol.PlaceEvent;
import com.dorrizo.usercontext.request.event.parse.ContextRequestHandler;
import com.fenrirel.location.GeoFenceCircle;
import com.fenrirel.location.Point;
import com.zalsavo.faar.protocol.OrganizationPlace;
import com.zalsavo.faar.protocol.OrganizationPlaceEvent;
import com.zalsavo.faar.protocol.analytics.ClientEvent;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.ServiceLifecycle;
import com.zalsavo.faar.service.location.LocationEvent;
import com.zalsavo.faar.service.location.geofence.GeofenceControl;
import com.zalsavo.faar.service.place.CallbackDispatcher;
import com.zalsavo.faar.service.user.application.ApplicationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VisitMonitorTest {
	/**
	 * Shared by the sink, the backend and the visit listener; the assertion compares its whole
	 * string, so order counts.
	 */
	private final List<String> told = new ArrayList<String>();

	@Test
	public void arrivalAndDepartureAreToldOnce() {
		PlaceEventDispatcher dispatcher = new PlaceEventDispatcher();
		// Geofence control that reports geofencing, location and background location all enabled.
		dispatcher.setLocationMonitor(new Geofencing());
		PlaceEventSink sink = new PlaceEventSink() {
			@Override
			public void dispatchPlaceEvent(PlaceEvent event) {
				told.add(event.getEventType() + " " + event.getPlaceId());
			}
		};
		dispatcher.add(sink);
		VisitMonitor monitor = new VisitMonitor(new VisitStore(RuntimeEnvironment.getApplication()),
				new Backend(), dispatcher, new ContextRequestHandler(new Places(), null, new OrganizationPlaceConverter(), null),
				new PlaceMonitoringFilters(new OrganizationPlaceConverter()));
		monitor.setPlaceEventListener(new ServiceLifecycle<OrganizationPlaceEvent>() {
			@Override
			public void onEvent(OrganizationPlaceEvent event) {
				told.add("visit " + event.getPlaceId() + " of " + event.getOrganizationId());
			}
		});

		// Trace: fix 1 is about 6 m east of the centre, giving AT 11, PLACE_AT and the visit. Fix
		// 2 is also inside and adds nothing. Fix 3, several kilometres away, gives LEFT 11 and
		// PLACE_LEFT. Fix 4 is inside again but has time 2, older than fix 3's time of 3, and must
		// add nothing.
		monitor.onLocationChanged(fix(55.6791, 11.0870, 1));
		monitor.onLocationChanged(fix(55.6792, 11.0869, 2));
		monitor.onLocationChanged(fix(55.7, 11.2, 3));
		monitor.onLocationChanged(fix(55.6791, 11.0870, 2)); // an older fix, checked late

		// Each arrival and departure appears once, and the visit event is given only on arrival.
		assertEquals("[AT 11, logged PLACE_AT, visit 11 of 7, LEFT 11, logged PLACE_LEFT]", told.toString());
	}

	private static LocationEvent fix(double lat, double lng, long time) {
		Location l = new Location("gps");
		l.setTime(time);
		l.setLatitude(lat);
		l.setLongitude(lng);
		return new LocationEvent(l);
	}

	/**
	 * Non-static so that logClientEvent can add to the test's list.
	 */
	private final class Backend implements UserContextBackend {
		@Override
		public void fetchClientLogFileUrl(ServiceCallback<String> callback) {
		}

		@Override
		public void logClientEvent(ClientEvent clientEvent) {
			told.add("logged " + clientEvent.getType());
		}

		@Override
		public void setLocation(LocationEvent location) {
		}

		@Override
		public void setUserApplicationProcessor(ApplicationInfo applicationInfo) {
		}
	}

	private static final class Places implements CallbackDispatcher {
		@Override
		public void dispatch(ServiceCallback<?> callback) {
		}

		@Override
		public void addListener(GeofenceControl listener) {
		}

		/**
		 * Answers synchronously with one place every time, centred at 55.6791, 11.0869.
		 */
		@Override
		public void getOrganizationPlaces(ServiceCallback<List<OrganizationPlace>> callback) {
			Point center = new Point();
			center.setLatitude(55.6791);
			center.setLongitude(11.0869);
			GeoFenceCircle circle = new GeoFenceCircle();
			circle.setLocation(center);
			circle.setRadius(150);
			OrganizationPlace place = new OrganizationPlace();
			place.setId(11L);
			place.setOrganizationId(7L);
			place.setGeoFenceCircle(circle);
			callback.success(Collections.singletonList(place));
		}
	}

	private static final class Geofencing implements GeofenceControl {
		@Override
		public void setBackgroundState(boolean geofencingEnabled, boolean backgroundEnabled) {
		}

		@Override
		public boolean isGeofencingEnabled() {
			return true;
		}

		@Override
		public boolean isLocationEnabled() {
			return true;
		}

		@Override
		public void setLocationEnabled(boolean enabled) {
		}

		@Override
		public boolean isBackgroundLocationEnabled() {
			return true;
		}

		@Override
		public void setBackgroundEnabled(boolean enabled) {
		}
	}
}
