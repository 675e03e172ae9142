package com.dorrizo.usercontext.internal.graphics.bitmaps.altimages;

import android.util.Base64;

/** Placeholder image 03 of the alt set (96x30 PNG). */
public final class AltImage03 {
    public static final byte[] data = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAGAAAAAeCAYAAADTsBuJAAAAR0lEQVR42u3RMQ0AAAgEMYS9WJyCCRKWDmfgWumM/ioTAAAQAAACAEAAAAgAAAEAIAAABACAAAAQAAACAEAAAAgAAAEAoJsWIvuEGp0nhtAAAAAASUVORK5CYII=", Base64.DEFAULT);
}
