package com.dorrizo.usercontext.plugin.places;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dorrizo.usercontext.protocol.GeoFenceCircle;
import com.dorrizo.usercontext.protocol.Place;
import com.dorrizo.usercontext.protocol.PlaceAttributes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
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
    public void details() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Place p = new Place();
        p.setId(5L); p.setPlaceName("Harbour");
        GeoFenceCircle g = new GeoFenceCircle(); g.setLatitude(55.1); g.setLongitude(11.2); g.setRadius(100);
        p.setGeoFence(g);
        p.setPlaceAttributes(new PlaceAttributes(Collections.singletonMap("kind", "harbour")));
        save(new PlaceDetailsView(a, p), "details");
    }
}
