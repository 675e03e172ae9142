/*
 * Holds one PNG as raw bytes, decoded from Base64 once, at class initialization.
 */
package com.dorrizo.usercontext.internal.graphics.bitmaps.defaultimages;

import android.util.Base64;

/** Placeholder image 07 of the default set (24x24 PNG). */
public final class DefaultImage07 {
    /**
     * All callers share this one array; final fixes only the reference, not the bytes inside it.
     */
    public static final byte[] data = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAYAAADgdz34AAAAVUlEQVR42mNgIAIEnAj4jw0zUAJwGUoVy0g1nCRLyDWcKEsoNRyvJdQyHKsl1DYcw5KhbQGtDIdbMmrBCLBgNKMNWHlE/+KaLhUOXapMulT61Gy2AABYazR9o3SavAAAAABJRU5ErkJggg==", Base64.DEFAULT);
}
