/*
 * Holds one PNG as raw bytes, decoded from Base64 once, at class initialization.
 */
package com.dorrizo.usercontext.internal.graphics.bitmaps.defaultimages;

import android.util.Base64;

/** Placeholder image 01 of the default set (24x24 PNG). */
public final class DefaultImage01 {
    /**
     * All callers share this one array; final fixes only the reference, not its bytes.
     */
    public static final byte[] data = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAYAAADgdz34AAAASklEQVR42mNgIAL8xwEYKAH/SQQ0NZwkS/5TCGhqOF5L/lMZ0NRwDEuGtgX/aQxGLRgJFoxmtAErj+hfXNOlwqFLlUmXSp+azRYAEML5W32lcqAAAAAASUVORK5CYII=", Base64.DEFAULT);
}
