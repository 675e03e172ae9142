package com.dorrizo.usercontext.plugin.feature;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.dorrizo.usercontext.connector.ui.IconPart;

/** Frame of a feature control's icon: a dark purple rounded square. */
final class ControlRow implements IconPart {
  @Override
  public void draw(Canvas canvas, Paint paint, float size) {
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(Color.rgb(80, 30, 110));
    canvas.drawRoundRect(0, 0, size, size, size / 5, size / 5, paint);
  }
}
