package com.dorrizo.usercontext.plugin.feature;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.dorrizo.usercontext.connector.ui.IconPart;

/** Frame of a top-level control's icon: a dark blue rounded square. */
final class ControlGroup implements IconPart {
  @Override
  public void draw(Canvas canvas, Paint paint, float size) {
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(Color.rgb(20, 60, 120));
    canvas.drawRoundRect(0, 0, size, size, size / 5, size / 5, paint);
  }
}
