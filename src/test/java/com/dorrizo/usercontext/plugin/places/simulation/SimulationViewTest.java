/*
 * Checks that a place event scheduled from SimulationView reaches PlaceEventListeners of the place
 * connector only after its delay. It must not arrive while the listener is removed or while
 * geofence consent is off. Setup clears the SDK statics and the simulator static of
 * ConnectorManager by reflection, then starts a local Backend with CoreRoutes. Time moves forward
 * only by idling Robolectric's main looper for given durations, so the delay is measured on that
 * clock rather than by waiting. The test drives the view through its "Generate Place Event" button
 * and a confirming alert dialog.
 */
package com.dorrizo.usercontext.plugin.places.simulation;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.service.ServiceCore;
import com.dorrizo.usercontext.ContextPlaceConnector;
import com.dorrizo.usercontext.ContextPlaceConnectorFactory;
import com.dorrizo.usercontext.PlaceEventListener;
import com.dorrizo.usercontext.connector.ConnectorManager;
import com.dorrizo.usercontext.protocol.Place;
import com.dorrizo.usercontext.protocol.PlaceEvent;
import com.dorrizo.usercontext.protocol.PlaceType;

import backend.Backend;
import backend.CoreRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SimulationViewTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        // The SDK keeps its core, connectors and simulator in statics; this test starts from none.
        com.dorrizo.usercontext.UserContextApiTest.resetStatics();
        // ConnectorManager holds its simulator in a static field, so it is cleared as well and
        // each test starts without one.
        reset(ConnectorManager.class, "simulator");
        backend = new Backend().start(Backend.PORT);
        CoreRoutes.install(backend);
    }

    /**
     * Sets each named static field of type to null. A name not declared on that class itself
     * throws NoSuchFieldException.
     */
    private static void reset(Class<?> type, String... names) throws Exception {
        for (String name : names) {
            java.lang.reflect.Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Depth-first search that returns the first clickable TextView, in child order, whose text
     * equals text exactly. It returns null when nothing matches, so a changed label makes generate
     * fail with a NullPointerException.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && v.isClickable() && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Confirming with the positive button schedules the event. Idling then runs only tasks that
     * are already due, so the delayed delivery stays pending.
     */
    private static void generate(SimulationView view) {
        find(view, "Generate Place Event").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void scheduledEventReachesPlaceEventListenersAfterItsDelay() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        com.dorrizo.usercontext.UserContextApiTest.enableAsTheUser(activity);
        ServiceCore.getInstance(activity).getGeofenceControl().setBackgroundState(true, true);
        ContextPlaceConnector connector = ContextPlaceConnectorFactory.get(activity);
        final List<PlaceEvent> received = new ArrayList<>();
        PlaceEventListener listener = received::add;
        connector.addPlaceEventListener(listener);

        SimulationView view = new SimulationView(activity, new SimulationController(activity, new ConnectorManager(activity)));
        ((ViewGroup) view.getChildAt(0)).getChildAt(1).performClick();
        Place harbour = new Place();
        harbour.setId(11L);
        harbour.setPlaceName("Harbour");
        // The place and its type are assigned straight to the view's fields rather than picked in
        // its UI. The delivered event is expected to carry this id, 11.
        view.place = harbour;
        view.placeType = PlaceType.ORGANIZATION;

        generate(view);
        // Nothing has arrived after 4 seconds, and one event has arrived after one more second, so
        // the delay is more than 4 and at most 5 seconds.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(0, received.size());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, received.size());
        assertEquals("AT", received.get(0).getEventType());
        assertEquals(Long.valueOf(11), received.get(0).getPlaceId());

        // The event fired while the listener is removed is lost. Re-adding the listener afterwards
        // does not replay it, as the final count of 1 shows.
        connector.removePlaceEventListener(listener);
        generate(view);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        connector.addPlaceEventListener(listener);
        // Turning geofence consent off before the third event keeps that event from the re-added
        // listener.
        AppUtils.getGeofencePermission(activity).setEnabled(false);
        generate(view);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(1, received.size());
    }
}
