/*
 * Checks three list views of the places plugin against one proxy connector whose answer depends on
 * the name of the called method: latest place events, organization places, or, for any other
 * method, a single point of interest. Each view is expected to fetch its rows when its DebugDialog
 * is shown, not when the view is built. Event rows are expected to read as type, place name and
 * formatted time. Tapping an organization place opens a PlaceDetailsView in a new dialog, and
 * tapping a point of interest starts a geo intent.
 */
package com.dorrizo.usercontext.plugin.places;

import android.app.Activity;

import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.ContextPlaceConnector;
import com.dorrizo.usercontext.protocol.Place;
import com.dorrizo.usercontext.protocol.GeoFenceCircle;
import com.dorrizo.usercontext.protocol.PlaceEvent;
import com.dorrizo.usercontext.protocol.PrivatePointOfInterest;
import com.dorrizo.usercontext.ui.DebugDialog;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaceListsTest {

    @Test
    public void listsRefreshWhenTheirDialogShowsShowTheirRowsAndOpenTheTappedItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Place harbour = new Place();
        harbour.setPlaceName("Harbour");
        PlaceEvent at = new PlaceEvent();
        at.setEventType("AT");
        at.setPlace(harbour);
        // The event named left carries no place, so its row is expected to show an empty name:
        // "LEFT : " followed by the time.
        at.setTime(1765962000000L);
        PlaceEvent left = new PlaceEvent();
        left.setEventType("LEFT");
        left.setTime(1765965600000L);
        GeoFenceCircle center = new GeoFenceCircle();
        center.setLatitude(55.68);
        center.setLongitude(11.09);
        PrivatePointOfInterest poi = new PrivatePointOfInterest();
        poi.setCenter(center);
        // Every request takes its callback as args[0] and is answered at once, so rows exist as
        // soon as show returns. A method name that matches neither check falls to the last branch
        // and gets the point of interest.
        ContextPlaceConnector connector = (ContextPlaceConnector) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{ContextPlaceConnector.class}, (p, m, args) -> {
                    ((Callback) args[0]).success(m.getName().equals("requestLatestPlaceEvents") ? Arrays.asList(at, left)
                            : m.getName().equals("allOrganizationPlaces") ? Arrays.asList(harbour) : Arrays.asList(poi));
                    return null;
                });

        DebugDialog dialog = new DebugDialog(activity);
        PlaceEventsView events = new PlaceEventsView(activity, connector, dialog);
        // A count of zero before show proves the view does not load its rows on construction.
        assertEquals(0, events.getListView().getAdapter().getCount());
        dialog.show();

        // Expected times are formatted here with the pattern the rows should use, in this JVM's
        // default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy h:mm:ss a");
        assertEquals("AT Harbour: " + format.format(new Date(1765962000000L)), events.getListView().getAdapter().getItem(0));
        assertEquals("LEFT : " + format.format(new Date(1765965600000L)), events.getListView().getAdapter().getItem(1));

        DebugDialog orgDialog = new DebugDialog(activity);
        OrganizationPlacesView places = new OrganizationPlacesView(activity, connector, orgDialog);
        orgDialog.show();
        // Taps position 0 with no row view. The details view is then looked up as the first child
        // of the content frame of the most recent dialog.
        places.getListView().performItemClick(null, 0, 0);
        assertTrue(((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0) instanceof PlaceDetailsView);

        DebugDialog poiDialog = new DebugDialog(activity);
        PointsOfInterestView points = new PointsOfInterestView(activity, connector, poiDialog);
        poiDialog.show();
        points.getListView().performItemClick(null, 0, 0);
        // For the centre 55.68, 11.09, the URI repeats the coordinates as the query:
        // "geo:55.68,11.09?q=55.68,11.09".
        assertEquals("geo:55.68,11.09?q=55.68,11.09", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
