/*
 * Tests the place connector under Robolectric against a Backend with core and places routes, plus
 * content routes in one test, and moves the device through Robolectric's LocationManager shadow.
 * call turns any callback-based connector method into a return value; locate feeds one fix from
 * both GPS and network and advances the main looper 5 s; moveUntil repeats positions until a
 * condition holds. The tests cover private place creation, listing, update and deletion,
 * organization places and their events, consent gating of visits, monitoring filters, and points
 * of interest from the context engine run under device shadows.
 */
package com.dorrizo.usercontext.impl;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.UserContextApiTest;
import com.dorrizo.usercontext.ContextPlaceConnector;
import com.dorrizo.usercontext.ContextPlaceConnectorFactory;
import com.dorrizo.usercontext.ContextPlaceMonitoringFilter;
import com.dorrizo.usercontext.PlaceEventListener;
import com.dorrizo.usercontext.protocol.ContextConnectorError;
import com.dorrizo.usercontext.protocol.GeoFenceCircle;
import com.dorrizo.usercontext.protocol.Place;
import com.dorrizo.usercontext.protocol.PlaceEvent;
import com.zalsavo.faar.service.ServiceCore;
import com.dorrizo.usercontext.protocol.PrivatePointOfInterest;
import com.dorrizo.usercontext.plugin.places.PointsOfInterestView;
import com.dorrizo.usercontext.service.LocalServiceConnector;
import com.dorrizo.usercontext.ui.DebugDialog;
import com.qualcomm.denali.contextEngineService.DenaliContextEngineService;
import com.qualcomm.denali.contextEngineService.VUInferenceEngine;

import com.fenrirel.util.AppUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import enginehost.ShadowDeviceContext;
import enginehost.ShadowDeviceService;

import backend.Backend;
import backend.ContentRoutes;
import backend.CoreRoutes;
import backend.PlacesRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlaceConnectorTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        UserContextApiTest.resetStatics();
        backend = new Backend().start(Backend.PORT);
        CoreRoutes.install(backend);
        PlacesRoutes.install(backend);
    }

    @After
    public void stopBackend() throws Exception {
        // The device-context shadow is shut down before the backend and statics, for the one test
        // that installs it.
        ShadowDeviceContext.shutdown();
        backend.stop();
        UserContextApiTest.resetStatics();
    }

    /** Runs a connector call and waits for its answer: the result, or the failure code. */
    private static Object call(Consumer<Callback<Object>> op) throws InterruptedException {
        // out[0] stays null until an answer arrives. A null success is recorded as "done" so it
        // differs from no answer, and a failure is stored as a boxed Integer so it can be compared
        // with getErrorCode().
        final Object[] out = new Object[1];
        op.accept(new Callback<Object>() {
            @Override
            public void success(Object result) {
                out[0] = result == null ? "done" : result;
            }

            @Override
            public void failure(int errorCode, String errorMessage) {
                out[0] = errorCode;
            }
        });
        // Waits up to 500 × 10 ms, running the looper each round; returns null if nothing
        // answered.
        for (int i = 0; i < 500 && out[0] == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return out[0];
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void privatePlaceIsCreatedListedUpdatedAndDeleted() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserContextApiTest.enableAsTheUser(activity);
        ContextPlaceConnector places = ContextPlaceConnectorFactory.get(activity);
        Place gym = new Place();
        gym.setPlaceName("Gym");
        GeoFenceCircle circle = new GeoFenceCircle();
        circle.setLatitude(55.5);
        circle.setLongitude(11.25);
        circle.setRadius(50);
        gym.setGeoFence(circle);

        // The raw Callback cast lets the one Object callback serve every typed connector method.
        Place created = (Place) call(cb -> places.createPlace(gym, (Callback) cb));
        assertNotNull(created.getId());
        List<Place> all = (List<Place>) call(cb -> places.allPlaces((Callback) cb));
        assertEquals(1, all.size());
        assertEquals(55.5, all.get(0).getGeoFence().getLatitude(), 0);

        created.setPlaceName("Gym 2");
        assertEquals("Gym 2", ((Place) call(cb -> places.updatePlace(created, (Callback) cb))).getPlaceName());
        assertEquals("done", call(cb -> places.deletePlace(created.getId(), (Callback) cb)));
        assertEquals(0, ((List<Place>) call(cb -> places.allPlaces((Callback) cb))).size());

        // The deleted place still carries its id: creating it again fails with INVALID_PLACE, and
        // deleting it again fails with INVALID_PLACE_ID.
        assertEquals(ContextConnectorError.INVALID_PLACE.getErrorCode(), call(cb -> places.createPlace(created, (Callback) cb)));
        assertEquals(ContextConnectorError.INVALID_PLACE_ID.getErrorCode(), call(cb -> places.deletePlace(created.getId(), (Callback) cb)));

        // The places go with the user: after Delete my data, the next user starts with none.
        call(cb -> places.createPlace(gym, (Callback) cb));
        assertEquals("done", call(cb -> new CoreContextConnector(activity).deleteAllUserData((Callback) cb)));
        UserContextApiTest.enableAsTheUser(activity);
        assertEquals(0, ((List<Place>) call(cb -> places.allPlaces((Callback) cb))).size());
    }

    /**
     * Counts fixes across every call and test in the process, since it is static and never reset.
     */
    private static int fixes;

    /** The device's position, from both providers, to whoever listens for it, each fix a quarter hour after the last. */
    private static void locate(Activity activity, double latitude, double longitude) {
        // Each call adds fixes ms to the wall time and sets elapsed realtime to 15 × fixes
        // minutes. The third call, for example, gives now + 3 ms and 45 minutes.
        fixes++;
        locate(activity, latitude, longitude, System.currentTimeMillis() + fixes, TimeUnit.MINUTES.toMillis(15 * fixes));
    }

    /** The device's position at the time and elapsed realtime, from both providers; the device's clock then runs 5 s on. */
    private static void locate(Activity activity, double latitude, double longitude, long time, long elapsed) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location at = new Location(provider);
            at.setLatitude(latitude);
            at.setLongitude(longitude);
            at.setAccuracy(20);
            at.setTime(time);
            // Location takes elapsed realtime in nanoseconds, so the milliseconds are converted.
            at.setElapsedRealtimeNanos(TimeUnit.MILLISECONDS.toNanos(elapsed));
            shadowOf(lm).simulateLocation(at);
        }
        // Advances the main looper's clock 5 s and runs everything due in that span, including any
        // listeners the fixes triggered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void organizationPlacesAroundTheDeviceAndTheirEventsAreListed() throws Exception {
        ContentRoutes.install(backend);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserContextApiTest.enableAsTheUser(activity);
        ContextPlaceConnector places = ContextPlaceConnectorFactory.get(activity);
        ServiceCore core = ServiceCore.getInstance(activity);
        // Organization 8's place is not among this app's places around the device, so no visit to it is recorded.
        moveUntil(activity, () -> !backend.received("visits").isEmpty(), OTHER_ORGANIZATION);
        // All 50 rounds of moveUntil ran without a visit, so none may have been recorded.
        assertEquals(0, backend.received("visits").size());
        long arrived = System.currentTimeMillis();
        Object org = null;
        // The fix (inside Harbour Front) reaches place detection in the background; the places come once it fetched their area.
        for (int i = 0; i < 50 && !(org instanceof List && !((List) org).isEmpty() && !backend.received("visits").isEmpty()); i++) {
            locate(activity, 55.68, 11.088);
            org = call(cb -> places.allOrganizationPlaces((Callback) cb));
            Thread.sleep(100);
        }
        assertEquals("[Harbour Front, Old Town Square]", org.toString()); // organization 8's place is not this app's
        // The arrival brings the place's content.
        for (int i = 0; i < 100 && core.getContentManager().getContentHistory(7L).size() < 2; i++) Thread.sleep(50);
        assertEquals(2, core.getContentManager().getContentHistory(7L).size());

        // The departure reaches the backend with the event log.
        long left = System.currentTimeMillis();
        List<PlaceEvent> events = null;
        // Up to 50 rounds: a fix away from the place, an event log upload, then a query, until
        // both the arrival and the departure are listed.
        for (int i = 0; i < 50 && (events == null || events.size() < 2); i++) {
            locate(activity, 55.69, 11.1); // 1 km away, still in the area of the places
            Thread.sleep(100);
            core.getEventLogWriter().upload();
            events = (List<PlaceEvent>) call(cb -> places.requestLatestPlaceEvents((Callback) cb));
        }
        assertEquals(2, events.size());
        assertEquals("AT Harbour Front", events.get(0).getEventType() + " " + events.get(0).getPlace().getPlaceName());
        assertEquals("LEFT Harbour Front", events.get(1).getEventType() + " " + events.get(1).getPlace().getPlaceName());
        // Each event's time must fall in its own window: the arrival between arrived and left, the
        // departure between left and now.
        assertTrue(arrived <= events.get(0).getTime() && events.get(0).getTime() <= left);
        assertTrue(left <= events.get(1).getTime() && events.get(1).getTime() <= System.currentTimeMillis());
    }

    /** Takes the device to each position in turn, again and again, until done holds (for about five seconds at most). */
    private static void moveUntil(Activity activity, BooleanSupplier done, double[]... at) throws InterruptedException {
        // At most 50 rounds. Each round feeds every position in turn (each locate also advances
        // the looper 5 s), then sleeps 100 ms and runs the looper again.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            for (double[] position : at) locate(activity, position[0], position[1]);
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    private static final double[] HARBOUR = {55.6791, 11.0869}, SQUARE = {55.6812, 11.0897}, OTHER_ORGANIZATION = {55.0, 11.0};

    @Test
    public void placeDetectionStoredOffBeforeTheStartSendsNoVisitUntilSwitchedOn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Stores the geofence consent as off in the preferences before the enable, so the core
        // starts with it already off.
        activity.getSharedPreferences("FaarPrefs", 0).edit().putBoolean("GEOFENCE_PERMISSION", false).commit();
        UserContextApiTest.enableAsTheUser(activity);
        noVisitAtTheHarbourUntilPlaceDetectionIsOn(activity);
    }

    @Test
    public void placeDetectionSwitchedOffAfterThePlaceConnectorCameFirstStopsTheVisits() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContextPlaceConnectorFactory.get(activity); // its consent starts the core, whose plugin asks for the consent too
        UserContextApiTest.enableAsTheUser(activity);
        AppUtils.getGeofencePermission(activity).setEnabled(false); // the privacy panel's Place Detection switch
        noVisitAtTheHarbourUntilPlaceDetectionIsOn(activity);
    }

    private void noVisitAtTheHarbourUntilPlaceDetectionIsOn(Activity activity) throws Exception {
        BooleanSupplier visited = () -> !backend.received("visits").isEmpty();
        // With detection off, moveUntil runs all its rounds and no visit may arrive.
        moveUntil(activity, visited, HARBOUR);
        assertFalse(visited.getAsBoolean());

        AppUtils.getGeofencePermission(activity).setEnabled(true);
        moveUntil(activity, visited, HARBOUR);
        // Once switched on, the first visit must carry placeId 11.
        assertEquals(11, new JSONObject(backend.received("visits").get(0)).getLong("placeId"));
    }

    @Test
    public void aPlaceTheFiltersVetoIsNeitherReportedNorVisited() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserContextApiTest.enableAsTheUser(activity);
        ContextPlaceConnector places = ContextPlaceConnectorFactory.get(activity);
        // The filter vetoes only Harbour Front, so events for it must be neither heard nor sent as
        // visits.
        ContextPlaceMonitoringFilter notTheHarbour = place -> !"Harbour Front".equals(place.getPlaceName());
        places.addPlaceMonitorFilter(notTheHarbour);
        List<String> heard = new CopyOnWriteArrayList<String>();
        PlaceEventListener listener = e -> heard.add(e.getEventType() + " " + e.getPlace().getPlaceName());
        places.addPlaceEventListener(listener);

        moveUntil(activity, () -> !heard.isEmpty(), SQUARE);
        // Moving on to the vetoed harbour makes the square's LEFT event the second one heard, with
        // no event for the harbour itself.
        moveUntil(activity, () -> heard.size() > 1, HARBOUR);
        assertEquals("[AT Old Town Square, LEFT Old Town Square]", heard.toString());
        assertEquals(1, backend.received("visits").size());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    @Config(shadows = {ShadowDeviceContext.class, ShadowDeviceService.class})
    public void pointsOfInterestAreThePlacesTheContextEngineInferred() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts the context service before the enable; the service binds the engine as it comes
        // up.
        new LocalServiceConnector(activity, service -> { }, "com.dorrizo.usercontext.USER_CONTEXT_SERVICE").startLocalService();
        UserContextApiTest.enableAsTheUser(activity);
        ContextPlaceConnector places = ContextPlaceConnectorFactory.get(activity);
        Object none = null;
        // The context service binds the engine as it comes up; until then it answers 500.
        for (int i = 0; i < 100 && !(none instanceof List); i++) {
            none = call(cb -> places.allPrivatePointsOfInterest((Callback) cb));
            Thread.sleep(100);
        }
        assertEquals("[]", String.valueOf(none));

        // An hour at one spot, a fix each half hour; then the engine's inference runs.
        long now = System.currentTimeMillis();
        // Wall time and elapsed realtime are both set to an hour and then half an hour in the
        // past, giving the engine an hour of history at one spot.
        locate(activity, 55.68, 11.09, now - 3600000, now - 3600000);
        locate(activity, 55.68, 11.09, now - 1800000, now - 1800000);
        DenaliContextEngineService engine = ShadowDeviceContext.service(DenaliContextEngineService.class);
        CountDownLatch ran = new CountDownLatch(1);
        // Inference runs on the engine's own thread, and the latch waits up to 20 s for it; the
        // await's result is not checked.
        engine.runOnDenaliThread(() -> {
            ((VUInferenceEngine) engine.getPlugin(VUInferenceEngine.class.getName())).Run();
            ran.countDown();
        });
        ran.await(20, TimeUnit.SECONDS);

        List<PrivatePointOfInterest> found = (List<PrivatePointOfInterest>) call(cb -> places.allPrivatePointsOfInterest((Callback) cb));
        assertEquals(1, found.size());
        // The point of interest's centre must lie within 0.0005 degrees of the fixes' latitude.
        assertEquals(55.68, found.get(0).getCenter().getLatitude(), 0.0005);
        DebugDialog dialog = new DebugDialog(activity);
        // The view is built before the dialog is shown, and its list must have one row once the
        // looper has run.
        PointsOfInterestView list = new PointsOfInterestView(activity, places, dialog);
        dialog.show();
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getListView().getAdapter().getCount());
    }
}
