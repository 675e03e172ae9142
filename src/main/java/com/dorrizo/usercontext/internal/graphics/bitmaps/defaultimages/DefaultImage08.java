/*
 * Holds one PNG as raw bytes, decoded from Base64 once, at class initialization.
 */
package com.dorrizo.usercontext.internal.graphics.bitmaps.defaultimages;

import android.util.Base64;

/** Placeholder image 08 of the default set (24x24 PNG). */
public final class DefaultImage08 {
    /**
     * All callers share this one array; final fixes only the reference, not the bytes inside it.
     */
    public static final byte[] data = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAYAAADgdz34AAAAVElEQVR42mNgIALk5eX9x4YZKAG4DKWKZaQaTpIl5BpOlCWUGo7XEmoZjtUSahuOYcnQtoBWhsMtGbVgBFgwmtEGrDyif3FNlwqHLlUmXSp9ajZbAHoq/+7SpsgwAAAAAElFTkSuQmCC", Base64.DEFAULT);
}
