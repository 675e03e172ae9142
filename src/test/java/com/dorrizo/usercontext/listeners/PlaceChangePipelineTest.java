/*
 * Checks that private-place changes sent through the service core's private-place dispatcher reach
 * a listener registered on a PlaceConnector, and stop reaching it once the geofence permission is
 * disabled. Each test runs against a local Backend with CoreRoutes installed. The SDK's statics
 * are reset before the backend starts and again after it stops, so no user, core or connector
 * carries over between tests.
 */
package com.dorrizo.usercontext.listeners;

import android.app.Activity;
import android.app.Application;

import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.protocol.PrivatePlace;
import com.zalsavo.faar.service.ServiceCore;
import com.dorrizo.usercontext.UserContextApiTest;
import com.dorrizo.usercontext.PlaceListener;
import com.dorrizo.usercontext.impl.PlaceConnector;
import com.dorrizo.usercontext.protocol.Place;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.CoreRoutes;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PlaceChangePipelineTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        // Resetting first also clears anything an earlier test left behind when its teardown did
        // not run.
        UserContextApiTest.resetStatics();
        backend = new Backend().start(Backend.PORT);
        CoreRoutes.install(backend);
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
        UserContextApiTest.resetStatics();
    }

    /** Places reach the listeners only for an enabled user: enables one through the opt-in dialog. */
    private static void enableUser() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserContextApiTest.enableAsTheUser(activity);
    }

    @Test
    public void placeChangesReachThePlaceListenerOnlyWhileGeofenceConsentIsOn() throws Exception {
        enableUser();
        Application app = RuntimeEnvironment.getApplication();
        ServiceCore core = ServiceCore.getInstance(app);
        PlaceConnector connector = new PlaceConnector(app);
        // Each callback appends one string, so the final toString shows both the order and the
        // count of deliveries. A place shows as its id and name, for example "5 Gym".
        final List<String> heard = new ArrayList<>();
        connector.addPlaceListener(new PlaceListener() {
            @Override
            public void placeChanged(Place place) {
                heard.add(place.getId() + " " + place.getPlaceName());
            }

            @Override
            public void placeDeleted(Long placeId) {
                heard.add("deleted " + placeId);
            }
        });
        PrivatePlace gym = new PrivatePlace();
        gym.setId(5L);
        gym.setName("Gym");

        core.getPrivatePlaceDispatcher().dispatchPrivatePlace(gym);
        core.getPrivatePlaceDispatcher().dispatchPlaceDeleted(5L);
        // With consent off, the second dispatch of the same place must add nothing. The expected
        // list holds exactly the two entries recorded before this line.
        AppUtils.getGeofencePermission(app).setEnabled(false);
        core.getPrivatePlaceDispatcher().dispatchPrivatePlace(gym);

        assertEquals("[5 Gym, deleted 5]", heard.toString());
    }
}
