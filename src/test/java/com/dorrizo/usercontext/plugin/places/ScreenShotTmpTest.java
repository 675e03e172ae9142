package com.dorrizo.usercontext.plugin.places;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.ContextPlaceConnector;
import com.dorrizo.usercontext.protocol.GeoFenceCircle;
import com.dorrizo.usercontext.protocol.Place;
import com.dorrizo.usercontext.protocol.PlaceAttributes;
import com.dorrizo.usercontext.protocol.PlaceEvent;
import com.dorrizo.usercontext.ui.DebugDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenShotTmpTest {
    static void save(View v, String name) throws Exception {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 480, v.getMeasuredHeight());
        Bitmap b = Bitmap.createBitmap(480, Math.max(1, v.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(0xFF000000);
        v.draw(c);
        try (FileOutputStream out = new FileOutputStream("/tmp/ucp/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }

    @Test
    public void images() throws Exception {
        Bitmap b = Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b); c.drawColor(0xFF202020);
        String[] sets = {"default.Default", "alt.Alt", "third.Third"};
        for (int s = 0; s < 3; s++) for (int i = 1; i <= 11; i++) {
            String[] p = sets[s].split("\\.");
            byte[] d = (byte[]) Class.forName("com.dorrizo.usercontext.internal.graphics.bitmaps." + p[0] + "images." + p[1] + "Image" + String.format("%02d", i)).getField("data").get(null);
            Bitmap img = android.graphics.BitmapFactory.decodeByteArray(d, 0, d.length);
            if (img == null) throw new AssertionError(sets[s] + i);
            c.drawBitmap(img, 2 + (i - 1) * 27 * (s + 2) / 2 % 290, 2 + s * 50, null);
        }
        try (FileOutputStream out = new FileOutputStream("/tmp/ucp/images.png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }

    @Test
    public void chooser() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        final Place p1 = new Place(); p1.setPlaceName("Harbour Front");
        final Place p2 = new Place(); p2.setPlaceName("Old Town Square");
        ContextPlaceConnector conn = (ContextPlaceConnector) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{ContextPlaceConnector.class},
            (proxy, m, args) -> { ((Callback) args[0]).success(Arrays.asList(p1, p2)); return null; });
        new com.dorrizo.usercontext.plugin.places.simulation.OrganizationPlaceChooser(a, conn).show();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        save(d.getWindow().getDecorView(), "chooser");
        com.dorrizo.usercontext.consent.ConsentCheckBox on = new com.dorrizo.usercontext.consent.ConsentCheckBox(a);
        on.setChecked(true);
        android.widget.LinearLayout row = new android.widget.LinearLayout(a);
        row.addView(on); row.addView(new com.dorrizo.usercontext.consent.ConsentCheckBox(a));
        save(row, "checkboxes");
    }

    @Test
    public void screens() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        final PlaceEvent e = new PlaceEvent(); e.setEventType("AT"); e.setTime(1765962000000L);
        Place p = new Place(); p.setPlaceName("Harbour"); e.setPlace(p);
        ContextPlaceConnector conn = (ContextPlaceConnector) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{ContextPlaceConnector.class},
            (proxy, m, args) -> { if (m.getName().equals("requestLatestPlaceEvents")) ((Callback) args[0]).success(Arrays.asList(e, e)); return null; });
        DebugDialog d = new DebugDialog(a);
        PlaceEventsView v = new PlaceEventsView(a, conn, d);
        d.show(); d.setContentView(v);
        save(v, "events");
        DebugDialog d2 = new DebugDialog(a);
        CreatePlaceView cp = new CreatePlaceView(a, conn, d2);
        save(cp, "create");
    }
}
