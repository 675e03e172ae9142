package com.dorrizo.usercontext.internal.graphics.bitmaps.defaultimages;

import android.util.Base64;

/** Placeholder image 03 of the default set (64x20 PNG). */
public final class DefaultImage03 {
    public static final byte[] data = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAEAAAAAUCAYAAAA9djs/AAAAMklEQVR42u3QMQEAAAgDoAVbWJtqEDkoQDrdzyJAgAABAgQIECBAgAABAgQIECBAwC8H+x1zl6wYk1MAAAAASUVORK5CYII=", Base64.DEFAULT);
}
