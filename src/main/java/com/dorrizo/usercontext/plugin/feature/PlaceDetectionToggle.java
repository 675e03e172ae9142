package com.dorrizo.usercontext.plugin.feature;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.dorrizo.usercontext.connector.ui.IconPart;

/** Toggle layer of place detection: a white ring around the centre. */
final class PlaceDetectionToggle implements IconPart {
  @Override
  public void draw(Canvas canvas, Paint paint, float size) {
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(size / 16);
    paint.setColor(Color.WHITE);
    canvas.drawCircle(size / 2, size / 2, size * 0.36f, paint);
  }
}
