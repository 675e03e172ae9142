/*
 * Holds one PNG as raw bytes, decoded from Base64 once, at class initialization.
 */
package com.dorrizo.usercontext.internal.graphics.bitmaps.defaultimages;

import android.util.Base64;

/** Placeholder image 06 of the default set (24x24 PNG). */
public final class DefaultImage06 {
    /**
     * All callers share this one array; final fixes only the reference, not the bytes inside it.
     */
    public static final byte[] data = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAYAAADgdz34AAAAVUlEQVR42mNgIAIYb336HxtmoATgMpQqlpFqOEmWkGs4UZZQajheS6hlOFZLqG04hiVD2wJaGQ63ZNSCEWDBaEYbsPKI/sU1XSoculSZdKn0qdlsAQBRWOU92vOt+wAAAABJRU5ErkJggg==", Base64.DEFAULT);
}
