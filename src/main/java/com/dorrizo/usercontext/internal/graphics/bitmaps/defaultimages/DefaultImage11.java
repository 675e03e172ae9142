package com.dorrizo.usercontext.internal.graphics.bitmaps.defaultimages;

import android.util.Base64;

/** Placeholder image 11 of the default set (24x24 PNG). */
public final class DefaultImage11 {
    public static final byte[] data = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAYAAADgdz34AAAAIklEQVR42mP4T2PAMGrBqAWjFoxaMGrBqAWjFoxaMDQsAACAo/d5Hxf/mgAAAABJRU5ErkJggg==", Base64.DEFAULT);
}
