package com.dorrizo.usercontext.plugin.feature;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.dorrizo.usercontext.connector.ui.IconPart;

/** Place detection's mark: a green dot (the place) in the centre. */
final class PlaceDetectionIconStyle implements IconPart {
  @Override
  public void draw(Canvas canvas, Paint paint, float size) {
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(Color.rgb(90, 210, 90));
    canvas.drawCircle(size / 2, size / 2, size * 0.18f, paint);
  }
}
