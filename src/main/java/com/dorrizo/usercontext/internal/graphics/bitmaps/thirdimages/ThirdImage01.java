/*
 * Keeps one PNG image as a byte array, decoded from its Base64 text a single time, when the class
 * is first initialized.
 */
package com.dorrizo.usercontext.internal.graphics.bitmaps.thirdimages;

import android.util.Base64;

/** Placeholder image 01 of the third set (48x48 PNG). */
public final class ThirdImage01 {
    /**
     * Every reader gets this same array; final fixes the reference but leaves its contents
     * writable.
     */
    public static final byte[] data = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAAi0lEQVR42u2awQ3AMAwCs//SdIJIUevIht5NwP0S8FqF6JA1CX3EMnSrjC5jG/yqiJqwDl8ioSFYh38loaFYhz+WsBaQCdbhtxIIdArIFARGCMgcBBBAAAEEEPAW4C2EwE//BHwpaSaqw9PMTRGwL3cj6vWIgSNiYooY+SJm1oihO+bUIOLYY9K5zQNlzBV1bdveXwAAAABJRU5ErkJggg==", Base64.DEFAULT);
}
