/*
 * Holds one PNG as raw bytes, decoded from Base64 once, at class initialization.
 */
package com.dorrizo.usercontext.internal.graphics.bitmaps.thirdimages;

import android.util.Base64;

/** Placeholder image 03 of the third set (128x40 PNG). */
public final class ThirdImage03 {
    /**
     * All callers share this one array; final fixes only the reference, not the bytes inside it.
     */
    public static final byte[] data = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAIAAAAAoCAYAAAA2cfJIAAAAYElEQVR42u3SQQ0AAAjEMISdWJyCDRL6qIFllc7wV4lgACEMgAEwAAbAABgAA2AADIABMAAGwAAYAANgAAyAATAABsAAGAADYAAMgAEwAAbAABgAA2AADIABMAAGwABcsnnlzmiEeVGaAAAAAElFTkSuQmCC", Base64.DEFAULT);
}
