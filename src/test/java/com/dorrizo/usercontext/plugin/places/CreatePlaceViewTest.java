/*
 * Drives CreatePlaceView's form inside a DebugDialog against a proxy ContextPlaceConnector. The
 * test checks three things. Save stays disabled while the radius is empty. A full form sends one
 * Place built from the typed values and closes the dialog. Bad input or a failed create shows a
 * toast and leaves the dialog open. The proxy records each place it receives and answers success
 * unless failWith is set.
 */
package com.dorrizo.usercontext.plugin.places;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.ContextPlaceConnector;
import com.dorrizo.usercontext.protocol.Place;
import com.dorrizo.usercontext.ui.DebugDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CreatePlaceViewTest {

    /**
     * Places passed to createPlace, in call order; the test reads only the first.
     */
    private final List<Place> sent = new ArrayList<>();
    /**
     * When null, createPlace succeeds. Any other value is passed to failure with code 9, and the
     * view is expected to show it as the toast text.
     */
    private String failWith;

    private ContextPlaceConnector connector() {
        // Only createPlace is handled, taking the place as args[0] and its callback as args[1].
        // Every other interface method returns null without calling back.
        return (ContextPlaceConnector) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{ContextPlaceConnector.class}, (p, m, args) -> {
            if (m.getName().equals("createPlace")) {
                sent.add((Place) args[0]);
                if (failWith == null) ((Callback) args[1]).success(args[0]); else ((Callback) args[1]).failure(9, failWith);
            }
            return null;
        });
    }

    /**
     * Sets the first values.length EditTexts in child order. Fields beyond them keep their earlier
     * text, so the later four-value fills still carry the "kind" and "sport" attribute entered
     * before.
     */
    private static void fill(LinearLayout form, String... values) {
        for (int i = 0; i < values.length; i++) ((EditText) form.getChildAt(i)).setText(values[i]);
    }

    @Test
    public void createsThePlaceAndClosesElseShowsTheMessage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DebugDialog dialog = new DebugDialog(activity);
        CreatePlaceView view = new CreatePlaceView(activity, connector(), dialog);
        dialog.show();
        dialog.setContentView(view);
        // The form is the first child of a ScrollView, which is the view's first child. Form
        // children 0 to 5 are the text fields and child 6 is the save button.
        LinearLayout form = (LinearLayout) ((ScrollView) view.getChildAt(0)).getChildAt(0);
        Button save = (Button) form.getChildAt(6);

        fill(form, "Gym", "55.5", "-11.25", "");
        assertFalse(save.isEnabled());
        fill(form, "Gym", "55.5", "-11.25", "50", "kind", "sport");
        save.performClick();
        Place place = sent.get(0);
        assertEquals("Gym", place.getPlaceName());
        assertEquals(-11.25, place.getGeoFence().getLongitude(), 0);
        assertEquals(50, place.getGeoFence().getRadius());
        assertEquals("sport", place.getPlaceAttributes().getAttributes().get("kind"));
        assertFalse(dialog.isShowing());

        // The dismissed dialog is shown again and the same view is reused, so the remaining checks
        // start from the fields left by the first save.
        dialog.show();
        // A latitude of "-" is not a number. Because failWith is still null, the expected toast
        // text must come from the view's own input check.
        fill(form, "Gym", "-", "1", "50");
        save.performClick();
        assertEquals("Invalid input values", ShadowToast.getTextOfLatestToast());
        failWith = "Invalid place";
        fill(form, "Gym", "1", "1", "50");
        save.performClick();
        assertEquals("Invalid place", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }
}
