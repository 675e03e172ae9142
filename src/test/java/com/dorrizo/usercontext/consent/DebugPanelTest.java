package com.dorrizo.usercontext.consent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrirel.util.AppUtils;
import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.impl.CoreContextConnector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;
import backend.CoreRoutes;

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
        backend = new Backend().start(Backend.PORT);
        CoreRoutes.install(backend);
    }


    @After
    public void stopBackend() {
        backend.stop();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    private static View row(View text) {
        View v = text;
        while (!v.isClickable()) v = (View) v.getParent();
        return v;
    }

    @Test
    public void panelShowsTheConsentRowsWritesTheConsentAndDeletesTheData() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoreContextConnector core = new CoreContextConnector(activity);
        final boolean[] enabled = new boolean[1];
        core.enable(activity, new Callback<Void>() {
            public void success(Void result) { enabled[0] = true; }
            public void failure(int code, String message) { throw new AssertionError(message); }
        });
        for (int i = 0; i < 300 && !enabled[0]; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            AlertDialog optIn = ShadowAlertDialog.getLatestAlertDialog();
            if (optIn != null && optIn.isShowing()) optIn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        core.showUpdatePermissionsUI(activity, new Callback<Void>() {
            public void success(Void result) { }
            public void failure(int code, String message) { throw new AssertionError(message); }
        });
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View panel = dialog.getWindow().getDecorView();
        assertNotNull(find(panel, "PLACE DETECTION"));
        assertNotNull(find(panel, "Background Mode"));

        assertTrue(AppUtils.getContextService(activity).isEnabled());
        row(find(panel, "Place Detection")).performClick();
        assertFalse(AppUtils.getContextService(activity).isEnabled());

        row(find(panel, "Delete my data")).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 300 && backend.received("deleted").isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(backend.received("deleted").isEmpty());

        find(panel, activity.getPackageManager().getApplicationLabel(activity.getApplicationInfo()).toString()).performClick();
        assertFalse(dialog.isShowing());
    }
}
