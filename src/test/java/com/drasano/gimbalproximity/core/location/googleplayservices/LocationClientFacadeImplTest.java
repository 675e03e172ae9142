/*
 * Checks the SDK's location handling in two ways. A sighting passed to the service manager's
 * sighting facade is stamped with the GPS provider's last known fix. A location refresh reports a
 * start, then a stop that carries the next fix when one arrives, or no fix after the connection to
 * location services fails. Each test runs the full SDK through ProximityTestSupport, with
 * fine-location permission granted and the GPS provider enabled before the SDK registers.
 */
package com.drasano.gimbalproximity.core.location.googleplayservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.ConnectionResult;
import com.ralrelix.service.ProximityServiceManager;
import com.drasano.gimbalproximity.ProximityTestSupport;
import com.drasano.gimbalproximity.core.location.LocationFix;
import com.drasano.gimbalproximity.core.sighting.Sighting;
import com.drasano.gimbalproximity.core.sighting.SightingFacadeImpl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class LocationClientFacadeImplTest {
    @Rule
    public final ProximityTestSupport support = new ProximityTestSupport();

    @Test
    public void eachSightingIsStampedWithTheLastKnownLocation() throws Exception {
        // Permission, provider and last known fix are all set before startRegistered, so the SDK
        // finds them while it starts.
        Shadows.shadowOf(support.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) support.app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(55.6795);
        fix.setLongitude(11.0886);
        fix.setAccuracy(12f);
        fix.setTime(System.currentTimeMillis());
        Shadows.shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Shadows.shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        support.startRegistered();

        // sightingFacade is a private field of ProximityServiceManager. Reading it by reflection
        // lets the test call onSighting directly, without going through a scan.
        Field f = ProximityServiceManager.class.getDeclaredField("sightingFacade");
        f.setAccessible(true);
        SightingFacadeImpl facade = (SightingFacadeImpl) f.get(ProximityServiceManager.getInstance(support.app));
        Sighting sighting = new Sighting();
        sighting.setServiceId("FEFD");
        sighting.setPayload(ProximityTestSupport.KIRKE_PAYLOAD);
        // The coordinates are read back from the same Sighting object that was passed in, and are
        // expected as the text "55.6795" and "11.0886".
        facade.onSighting(sighting);

        assertEquals("55.6795", sighting.getLatitude());
        assertEquals("11.0886", sighting.getLongitude());
    }

    /**
     * JUnit makes a new test instance for each test method, so each test starts with an empty,
     * ordered list of listener calls.
     */
    private final List<String> updates = new CopyOnWriteArrayList<>();

    /** The facade of a started SDK, reporting its location updates to this test; a refresh is due. */
    private LocationClientFacadeImpl refreshDue() throws Exception {
        Shadows.shadowOf(support.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) support.app.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        support.startRegistered();
        LocationClientFacadeImpl client = LocationClientFacadeImpl.getLocationClient(support.app);
        client.setLocationUpdateListener(new LocationUpdateListener() {
            @Override
            public void onStartUpdate() {
                updates.add("start");
            }

            @Override
            public void onStopUpdate(LocationFix fix) {
                updates.add("stop " + (fix == null ? null : fix.getLatitude()));
            }
        });
        // Enabling only after the listener is attached makes the refresh's start the first entry
        // recorded.
        client.setEnabled(true);
        return client;
    }

    @Test
    public void withNoFixYetARefreshCollectsTheNextOne() throws Exception {
        LocationClientFacadeImpl client = refreshDue();
        LocationManager manager = (LocationManager) support.app.getSystemService(Context.LOCATION_SERVICE);
        // No last known location was set, so none is returned. The facade is then expected to
        // request GPS updates, and the test waits up to 5 s for that request to appear.
        assertNull(client.getLastKnownLocation());
        ProximityTestSupport.await(5000, () -> !Shadows.shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(55.6795);
        fix.setLongitude(11.0886);
        fix.setTime(System.currentTimeMillis());
        Shadows.shadowOf(manager).simulateLocation(fix);
        // Half a second passes before the refresh is ended, leaving time for the simulated fix to
        // be delivered.
        Thread.sleep(500);
        client.finishUpdates();
        // The stop entry carries the fix's latitude, 55.6795, which shows that the refresh
        // collected the simulated location.
        assertEquals("[start, stop 55.6795]", updates.toString());
    }

    @Test
    public void aRefreshAfterAFailedConnectionEnds() throws Exception {
        LocationClientFacadeImpl client = refreshDue();
        // After a SERVICE_MISSING failure, the expected trace still closes the refresh, but with a
        // null fix: "stop null".
        client.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
        client.getLastKnownLocation();
        client.finishUpdates();
        assertEquals("[start, stop null]", updates.toString());
    }
}
