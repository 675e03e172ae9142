/*
 * Renders the icon lazily on the first getIcon call and returns the same bitmap afterwards. Layers
 * are drawn in the order frame, toggle, style onto one shared canvas and paint. Later layers
 * therefore paint over earlier ones and inherit any paint settings the earlier layers left behind.
 */
package com.dorrizo.usercontext.connector.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.dorrizo.usercontext.ui.UiMetrics;

/** Draws a control icon from its frame, toggle and style layers, once, and keeps it. */
public final class IconRenderer implements IconSource {

    private final Context context;
    private final IconPart[] parts;
    private Bitmap icon;

    public IconRenderer(Context context, IconPart frame, IconPart toggle, IconPart style) {
        this.context = context;
        this.parts = new IconPart[]{frame, toggle, style};
    }

    @Override
    public Bitmap getIcon() {
        if (icon == null) {
            // A 32 dp square: at density 2 this is 64 px, which is the size passed to each layer.
            int size = UiMetrics.dpToPx(context, 32);
            icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(icon);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            for (IconPart part : parts) {
                part.draw(canvas, paint, size);
            }
        }
        return icon;
    }
}
