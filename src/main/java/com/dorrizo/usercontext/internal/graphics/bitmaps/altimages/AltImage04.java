package com.dorrizo.usercontext.internal.graphics.bitmaps.altimages;

import android.util.Base64;

/** Placeholder image 04 of the alt set (36x36 PNG). */
public final class AltImage04 {
    public static final byte[] data = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAACQAAAAkCAYAAADhAJiYAAAAMklEQVR42u3OMQ0AAAgDsPmXgslhA5Ie/ZtOekmEhISEhISEhISEhISEhISEhISEPoUWKMFzREFGiY8AAAAASUVORK5CYII=", Base64.DEFAULT);
}
