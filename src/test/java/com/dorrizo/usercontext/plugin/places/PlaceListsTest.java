package com.dorrizo.usercontext.plugin.places;

import android.app.Activity;

import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.ContextPlaceConnector;
import com.dorrizo.usercontext.protocol.Place;
import com.dorrizo.usercontext.protocol.PlaceEvent;
import com.dorrizo.usercontext.ui.DebugDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PlaceListsTest {

    @Test
    public void listsRefreshWhenTheirDialogShowsAndShowTheirRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Place harbour = new Place();
        harbour.setPlaceName("Harbour");
        PlaceEvent at = new PlaceEvent();
        at.setEventType("AT");
        at.setPlace(harbour);
        at.setTime(1765962000000L);
        PlaceEvent left = new PlaceEvent();
        left.setEventType("LEFT");
        left.setTime(1765965600000L);
        ContextPlaceConnector connector = (ContextPlaceConnector) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{ContextPlaceConnector.class}, (p, m, args) -> {
                    ((Callback) args[0]).success(Arrays.asList(at, left));
                    return null;
                });

        DebugDialog dialog = new DebugDialog(activity);
        PlaceEventsView events = new PlaceEventsView(activity, connector, dialog);
        assertEquals(0, events.getListView().getAdapter().getCount());
        dialog.show();

        SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy h:mm:ss a");
        assertEquals("AT Harbour: " + format.format(new Date(1765962000000L)), events.getListView().getAdapter().getItem(0));
        assertEquals("LEFT : " + format.format(new Date(1765965600000L)), events.getListView().getAdapter().getItem(1));
    }
}
