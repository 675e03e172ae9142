/*
 * Tests the privacy panel (DebugPanel) under Robolectric against a Backend with core and rules
 * routes. The panel is opened as a user would open it: enableAsTheUser, then
 * showUpdatePermissionsUI, then the latest dialog. Its views are searched by label with find, and
 * row climbs from a label to the clickable view holding it, so taps reach the handler of the whole
 * row. The tests tap consent and delete rows, check that a child row grays under its parent's
 * switch, and read the interests detail built from a published profile.
 */
package com.dorrizo.usercontext.consent;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrirel.util.AppUtils;
import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.connector.PrivacyControl;
import com.dorrizo.usercontext.impl.CoreContextConnector;
import com.fenrirel.profile.AttributeCategory;
import com.fenrirel.profile.Profile;
import com.fenrirel.profile.ProfileAttribute;
import com.zalsavo.faar.plugins.api.PrivacyItem;
import com.zalsavo.faar.plugins.api.RecommendedSensor;
import com.zalsavo.faar.privacy.PrivacyConsent;
import com.zalsavo.faar.service.ServiceCore;
import com.zalsavo.faar.service.profile.ProfileManagerBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.CoreRoutes;
import backend.RulesRoutes;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DebugPanelTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        // The SDK keeps its core and connectors in statics; this test starts from none.
        com.dorrizo.usercontext.UserContextApiTest.resetStatics();
        // The backend is started before its routes are installed, and the shared statics are
        // cleared just before.
        backend = new Backend().start(Backend.PORT);
        CoreRoutes.install(backend);
        RulesRoutes.install(backend);
    }


    @After
    public void stopBackend() {
        // Only the backend is stopped here; the next test's setup clears the statics.
        backend.stop();
    }

    /**
     * Depth-first search in child order for the first TextView whose text equals the label
     * exactly, case included, so "PLACE DETECTION" and "Place Detection" match different views;
     * null if none matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Returns the view itself if it is clickable, otherwise its nearest clickable ancestor; the
     * loop relies on such an ancestor existing.
     */
    private static View row(View text) {
        View v = text;
        while (!v.isClickable()) v = (View) v.getParent();
        return v;
    }

    /** Enables the context service as the user would (accepting the opt-in) and opens the privacy panel. */
    private static Dialog openPanel(Activity activity) throws Exception {
        // The panel can only be opened on an enabled service, so the opt-in is accepted first.
        com.dorrizo.usercontext.UserContextApiTest.enableAsTheUser(activity);
        new CoreContextConnector(activity).showUpdatePermissionsUI(activity, new Callback<Void>() {
            public void success(Void result) { }
            public void failure(int code, String message) { throw new AssertionError(message); }
        });
        // Running the looper's posted work shows the panel, which is then taken as the latest
        // dialog.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void panelShowsTheConsentRowsWritesTheConsentAndDeletesTheData() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = openPanel(activity);
        View panel = dialog.getWindow().getDecorView();
        // The upper-case text is a section header; the row label tapped below is in mixed case.
        assertNotNull(find(panel, "PLACE DETECTION"));
        assertNotNull(find(panel, "Background Mode"));

        assertTrue(AppUtils.getGeofencePermission(activity).isEnabled());
        // Tapping the Place Detection row turns the geofence consent off, from its starting on
        // state after enable.
        row(find(panel, "Place Detection")).performClick();
        assertFalse(AppUtils.getGeofencePermission(activity).isEnabled());

        row(find(panel, "Delete my data")).performClick();
        // Delete asks for confirmation first; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls up to 300 × 10 ms for the toast that confirms the deletion, running the looper
        // each round.
        for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Your data was deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(backend.received("deleted").isEmpty());

        // Tapping the view labelled with the app's name must close the panel.
        find(panel, activity.getPackageManager().getApplicationLabel(activity.getApplicationInfo()).toString()).performClick();
        assertFalse(dialog.isShowing());
    }

    /** A switch that keeps its state, with the given child switches. */
    private static PrivacyControl control(final String name, final String description, final PrivacyControl... children) {
        // Each control starts enabled. getChildren returns null, not an empty list, when there are
        // no children, which the panel must accept.
        return new PrivacyControl() {
            boolean enabled = true;
            public String getName() { return name; }
            public String getDescription() { return description; }
            public Bitmap getIcon() { return null; }
            public void setEnabled(boolean on) { enabled = on; }
            public boolean isEnabled() { return enabled; }
            public List<PrivacyControl> getChildren() { return children.length == 0 ? null : Arrays.asList(children); }
        };
    }

    /** A feature with only its control, no views. */
    private static PrivacyItem item(final PrivacyControl control) {
        // All view and sensor methods return null and the lifecycle calls do nothing, so the panel
        // has only the control to draw.
        return new PrivacyItem() {
            public void init() { }
            public PrivacyControl getPrivacyControl() { return control; }
            public List<RecommendedSensor> getRecommendedSensors(Activity activity) { return null; }
            public View getDebugView(Activity activity) { return null; }
            public void appRevoked() { }
            public View getDetailView(Activity activity, com.dorrizo.usercontext.ui.DebugDialog dialog) { return null; }
        };
    }

    @Test
    public void switchingAParentOffGraysItsChildRowThatHasNoDescription() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrivacyConsent consent = new PrivacyConsent(activity, null, null);
        Field items = PrivacyConsent.class.getDeclaredField("items");
        items.setAccessible(true);
        // Puts one item into the consent's private list by reflection: a "Sharing" control with a
        // description, with one child "Nearby" that has no description.
        items.set(consent, Collections.singletonList(item(control("Sharing", "Shares what you allow.", control("Nearby", null)))));
        // The panel is built directly, not shown; find searches it as a view tree.
        DebugPanel panel = new DebugPanel(activity, true, null, consent, null);

        row(find(panel, "Sharing")).performClick();
        // After the parent is switched off, the child's label must use Color.DKGRAY.
        assertEquals(Color.DKGRAY, ((TextView) find(panel, "Nearby")).getCurrentTextColor());
    }

    @Test
    public void interestsDetailShowsTheProfilesCategoriesAndNoneForNoDemographics() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog panel = openPanel(activity);
        // A profile with an interests attribute of two categories and no demographics attribute;
        // publishing it gives the detail view its content.
        Profile profile = new Profile();
        ProfileAttribute interests = new ProfileAttribute();
        interests.setKey("interests");
        for (String key : new String[] {"Travel", "History"}) {
            AttributeCategory category = new AttributeCategory();
            category.setKey(key);
            interests.addCategory(category);
        }
        profile.addAttribute(interests);
        ((ProfileManagerBase) ServiceCore.getInstance(activity).getProfileManager()).publish(profile);

        ViewGroup row = (ViewGroup) row(find(panel.getWindow().getDecorView(), "Personalization"));
        // The row's last child opens the Personalization detail dialog; the idle that follows
        // shows it.
        row.getChildAt(row.getChildCount() - 1).performClick();
        ShadowLooper.idleMainLooper();
        View detail = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(find(detail, "My Interests"));
        assertNotNull(find(detail, "Travel"));
        assertNotNull(find(detail, "History"));
        // With no demographics in the profile, the detail shows "None".
        assertNotNull(find(detail, "None"));
    }
}
