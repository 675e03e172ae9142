package com.dorrizo.usercontext.internal.graphics.bitmaps.defaultimages;

import android.util.Base64;

/** Placeholder image 05 of the default set (16x16 PNG). */
public final class DefaultImage05 {
    public static final byte[] data = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAAPElEQVR42mNgoDY4ceLEfxCm2ACyDUE2gCyDsBlAkkH4DCDKEEIGEDSIWANwGkQ3AwYmEOmfkAYmM5EKAMDFOgL0YEJfAAAAAElFTkSuQmCC", Base64.DEFAULT);
}
