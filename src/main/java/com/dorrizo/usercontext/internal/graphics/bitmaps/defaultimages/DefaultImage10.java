package com.dorrizo.usercontext.internal.graphics.bitmaps.defaultimages;

import android.util.Base64;

/** Placeholder image 10 of the default set (24x24 PNG). */
public final class DefaultImage10 {
    public static final byte[] data = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAYAAADgdz34AAAAJUlEQVR42mOYFnXiPy0xw6gFoxaMWjBqwagFoxaMWjBqwdCwAAD4gxwb65EU2QAAAABJRU5ErkJggg==", Base64.DEFAULT);
}
