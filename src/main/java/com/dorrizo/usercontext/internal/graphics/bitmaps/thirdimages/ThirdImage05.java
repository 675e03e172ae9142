/*
 * Holds one PNG as raw bytes, decoded from Base64 once, at class initialization.
 */
package com.dorrizo.usercontext.internal.graphics.bitmaps.thirdimages;

import android.util.Base64;

/** Placeholder image 05 of the third set (32x32 PNG). */
public final class ThirdImage05 {
    /**
     * All callers share this one array; final fixes only the reference, so its bytes can still be
     * changed.
     */
    public static final byte[] data = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAYAAABzenr0AAAAbUlEQVR42uXXMQ4AIAgDQP//Mn6lk5tGEArGkrDfQIC29nKJSC8HzC4HlEBWgFTEDpAGOQHgEC0AhrAAIJAbQCjEAwhBeAFuSBTgGhINMCMQABMECVBBvgZwDiHfIuI8RpwPCd9TyhlMOMNpRg1ajBbW16R9ywAAAABJRU5ErkJggg==", Base64.DEFAULT);
}
