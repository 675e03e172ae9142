/*
 * Keeps one PNG image as a byte array, decoded from its Base64 text a single time, when the class
 * first initializes.
 */
package com.dorrizo.usercontext.internal.graphics.bitmaps.altimages;

import android.util.Base64;

/** Placeholder image 06 of the alt set (36x36 PNG). */
public final class AltImage06 {
    /**
     * Every reader gets this same array; final fixes the reference but leaves its contents
     * writable.
     */
    public static final byte[] data = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAACQAAAAkCAYAAADhAJiYAAAAfUlEQVR42u3YwQ3AIAxD0ezU2TtS56C3XlChjUL4CEfi/k7ItpnzjvMqrWcZ10Ok4byQcFgUJAQ2CuNCjcb8QmVhPqGyMV0UCjQL84pCgWZjKpRALRAF86AEEkig7UD6qZcEKQ/RU+M6IR9Xg5BFEVmlkWMDco7BDlaZk94N6m4ldu2H+JQAAAAASUVORK5CYII=", Base64.DEFAULT);
}
