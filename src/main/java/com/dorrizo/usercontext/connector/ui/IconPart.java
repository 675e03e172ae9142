package com.dorrizo.usercontext.connector.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

/** One layer of a control icon, drawn into a square of the given size. */
public interface IconPart {
    void draw(Canvas canvas, Paint paint, float size);
}
