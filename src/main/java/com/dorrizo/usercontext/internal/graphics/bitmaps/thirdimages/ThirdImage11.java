package com.dorrizo.usercontext.internal.graphics.bitmaps.thirdimages;

import android.util.Base64;

/** Placeholder image 11 of the third set (48x48 PNG). */
public final class ThirdImage11 {
    public static final byte[] data = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAAP0lEQVR42u3PMQ0AAAwDoPo33VrYuwQckD4XAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAYGrAcrW3g6OLVQuAAAAAElFTkSuQmCC", Base64.DEFAULT);
}
