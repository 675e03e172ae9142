package com.dorrizo.usercontext.plugin.feature;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.dorrizo.usercontext.connector.ui.IconPart;

/** Toggle layer: a white bar across the bottom of the icon. */
final class ToggleSwitch implements IconPart {
  @Override
  public void draw(Canvas canvas, Paint paint, float size) {
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(Color.WHITE);
    canvas.drawRect(size * 0.2f, size * 0.78f, size * 0.8f, size * 0.86f, paint);
  }
}
