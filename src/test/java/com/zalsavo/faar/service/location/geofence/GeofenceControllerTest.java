/*
 * Wires a LocationServiceFacade, the sensor-based LocationTracker it creates and a
 * GeofenceController over Robolectric's LocationManager shadow. Enabling location must start the
 * tracker, dispatch the place dispatcher once and let a simulated GPS fix reach the interval
 * policy's listener. Disabling it must stop the tracker so that a later fix is not delivered. The
 * place dispatcher is an anonymous implementation that only counts dispatch calls.
 */
package com.zalsavo.faar.service.location.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.zalsavo.faar.protocol.OrganizationPlace;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.location.LocationEvent;
import com.zalsavo.faar.service.location.LocationServiceFacade;
import com.zalsavo.faar.service.location.LocationTracker;
import com.zalsavo.faar.service.place.CallbackDispatcher;
import com.zalsavo.faar.service.sensor.ListenerRegistry;
import com.zalsavo.faar.service.location.sensors.DeviceSensors;
import com.zalsavo.faar.service.util.FaarPreferences;
import com.zalsavo.faar.service.util.UserContextProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GeofenceControllerTest {

	@Test
	public void locationUpdatesReachListenersOnlyWhileLocationIsEnabled() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Grants both location permissions and enables the GPS provider on the shadowed
		// LocationManager, which the tracker uses.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		ListenerRegistry registry = new ListenerRegistry(new DeviceSensors(app));
		LocationServiceFacade facade = new LocationServiceFacade(app, null, null, registry);
		LocationTracker tracker = LocationServiceFacade.createSensorController(app, facade);
		facade.start();
		final LinkedBlockingQueue<LocationEvent> received = new LinkedBlockingQueue<LocationEvent>();
		facade.getIntervalPolicy().registerLocationListener(new LocationListener() {
			@Override
			public void onLocationChanged(LocationEvent event) {
				received.add(event);
			}
		});
		// A one-element array lets the anonymous dispatcher increment a counter the test method
		// can read.
		final int[] dispatched = {0};
		CallbackDispatcher places = new CallbackDispatcher() {
			@Override
			public void dispatch(ServiceCallback<?> callback) {
				dispatched[0]++;
			}

			@Override
			public void addListener(GeofenceControl listener) {
			}

			@Override
			public void getOrganizationPlaces(ServiceCallback<List<OrganizationPlace>> callback) {
			}
		};
		GeofenceController control = new GeofenceController(new FaarPreferences(app, false), tracker, places, registry, new UserContextProperties(app));

		// Background state, background enabled and then location enabled bring the controller to
		// the state in which the tracker must be started.
		control.setBackgroundState(true, true);
		control.setBackgroundEnabled(true);
		control.setLocationEnabled(true);
		assertTrue(tracker.isStarted());
		// Exactly one dispatch to the places dispatcher is expected after enabling.
		assertEquals(1, dispatched[0]);

		shadowOf(lm).simulateLocation(fix(55.68, 11.08, 1000));
		LocationEvent event = await(received, 10000);
		assertEquals(55.68, event.getLatitude(), 1e-9);

		control.setLocationEnabled(false);
		assertFalse(tracker.isStarted());
		shadowOf(lm).simulateLocation(fix(55.70, 11.10, 2000));
		// After disabling, 3 seconds must pass with no event delivered.
		assertEquals(null, await(received, 3000));
		facade.stop();
	}

	/**
	 * Each round idles the main looper so Robolectric delivers pending location callbacks, then
	 * waits up to 100 ms on the queue. It returns null once millis have passed with nothing
	 * received.
	 */
	private static LocationEvent await(LinkedBlockingQueue<LocationEvent> received, long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			LocationEvent event = received.poll(100, TimeUnit.MILLISECONDS);
			if (event != null) {
				return event;
			}
		}
		return null;
	}

	/**
	 * Only the time needs to differ between fixes; 1000 and 2000 are arbitrary but ordered.
	 */
	private static Location fix(double lat, double lon, long time) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(time);
		return l;
	}
}
