package com.dorrizo.usercontext.internal.graphics.bitmaps.defaultimages;

import android.util.Base64;

/** Placeholder image 04 of the default set (24x24 PNG). */
public final class DefaultImage04 {
    public static final byte[] data = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAYAAADgdz34AAAAJUlEQVR42mP4v4rhPy0xw6gFoxaMWjBqwagFoxaMWjBqwdCwAAAYGfpMVwTfjwAAAABJRU5ErkJggg==", Base64.DEFAULT);
}
