/*
 * Holds one PNG as raw bytes, decoded from Base64 once, at class initialization.
 */
package com.dorrizo.usercontext.internal.graphics.bitmaps.defaultimages;

import android.util.Base64;

/** Placeholder image 09 of the default set (24x24 PNG). */
public final class DefaultImage09 {
    /**
     * All callers share this one array; final fixes only the reference, so its bytes can still be
     * changed.
     */
    public static final byte[] data = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAYAAADgdz34AAAAXklEQVR42rXNsQ0AIAwDwQzG/qOwBogCChAiCX5Lbv/MAqultHGjhgIzjiEosMflCArc4jIEBV7xbwQFvPE0ggLReBhBgWzcjaDAb/yJoIAqfkVQQB0/EBSg4guhgQ6XVOF3Pko6wwAAAABJRU5ErkJggg==", Base64.DEFAULT);
}
