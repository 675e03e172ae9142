/*
 * Draws a filled orange square, the mark for personalization, onto a square icon of the given
 * size.
 */
package com.dorrizo.usercontext.plugin.feature;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.dorrizo.usercontext.connector.ui.IconPart;

/** Personalization's mark: an orange square (the interests) in the centre. */
final class PersonalizationIconStyle implements IconPart {
  @Override
  public void draw(Canvas canvas, Paint paint, float size) {
    // Style and colour are set on the paint passed in, so they stay set for whatever draws with it
    // next.
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(Color.rgb(240, 150, 40));
    // For size 100 the square runs from (32, 28) to (68, 64): centred across, but 4 units above
    // centre vertically.
    canvas.drawRect(size * 0.32f, size * 0.28f, size * 0.68f, size * 0.64f, paint);
  }
}
