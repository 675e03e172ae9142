package com.drasano.gimbalproximity.core.location.googleplayservices;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.ralrelix.service.ProximityServiceManager;
import com.drasano.gimbalproximity.ProximityTestSupport;
import com.drasano.gimbalproximity.core.sighting.Sighting;
import com.drasano.gimbalproximity.core.sighting.SightingFacadeImpl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LocationClientFacadeImplTest {
    @Rule
    public final ProximityTestSupport support = new ProximityTestSupport();

    @Test
    public void eachSightingIsStampedWithTheLastKnownLocation() throws Exception {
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

        Field f = ProximityServiceManager.class.getDeclaredField("sightingFacade");
        f.setAccessible(true);
        SightingFacadeImpl facade = (SightingFacadeImpl) f.get(ProximityServiceManager.getInstance(support.app));
        Sighting sighting = new Sighting();
        sighting.setServiceId("FEFD");
        sighting.setPayload(ProximityTestSupport.KIRKE_PAYLOAD);
        facade.onSighting(sighting);

        assertEquals("55.6795", sighting.getLatitude());
        assertEquals("11.0886", sighting.getLongitude());
    }
}
