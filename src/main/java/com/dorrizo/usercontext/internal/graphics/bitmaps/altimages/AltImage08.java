/*
 * Keeps one PNG image as a byte array, decoded from its Base64 text a single time, when the class
 * first initializes.
 */
package com.dorrizo.usercontext.internal.graphics.bitmaps.altimages;

import android.util.Base64;

/** Placeholder image 08 of the alt set (36x36 PNG). */
public final class AltImage08 {
    /**
     * Every reader gets this same array; final fixes the reference but leaves its contents
     * writable.
     */
    public static final byte[] data = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAACQAAAAkCAYAAADhAJiYAAAAeklEQVR42u3Yuw7AMAhDUb6Y/9/arUvVPBAhN6qRsp8psm0WPHe/Ws8qrocow0Uh6bAsSApsFSaEWo2ZQlVhhlDVmC4KBdqF+UShQLsxL5RALRAF86AEEkig34H0Ux8JUh6ip8ZzQj6uBiGLIrJKI8cG5ByDHawqJ70b+T0bZB3dbkkAAAAASUVORK5CYII=", Base64.DEFAULT);
}
