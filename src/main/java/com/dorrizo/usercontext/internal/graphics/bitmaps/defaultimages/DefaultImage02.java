package com.dorrizo.usercontext.internal.graphics.bitmaps.defaultimages;

import android.util.Base64;

/** Placeholder image 02 of the default set (64x20 PNG). */
public final class DefaultImage02 {
    public static final byte[] data = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAEAAAAAUCAYAAAA9djs/AAAAMUlEQVR42u3QMQEAAAgDoNU2nsk0yDgoQDJ71QQIECBAgAABAgQIECBAgAABAgQI6PKS9R2mB3spRQAAAABJRU5ErkJggg==", Base64.DEFAULT);
}
