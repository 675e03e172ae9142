/*
 * Holds one PNG as raw bytes, decoded from Base64 once, at class initialization.
 */
package com.dorrizo.usercontext.internal.graphics.bitmaps.altimages;

import android.util.Base64;

/** Placeholder image 05 of the alt set (24x24 PNG). */
public final class AltImage05 {
    /**
     * One array is shared by all callers; final does not stop its bytes being changed.
     */
    public static final byte[] data = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAYAAADgdz34AAAAVUlEQVR42tXVMQoAMAgDQP//Mn/V0rUUiRopCTjfIBqzH3H3dWYcGINugI68ACoUARQIAVoICpShLJCGqgCMdAAIYgAhJAFoLlnv0DSfnWbh6JU+MxtyuvmbgWuACQAAAABJRU5ErkJggg==", Base64.DEFAULT);
}
