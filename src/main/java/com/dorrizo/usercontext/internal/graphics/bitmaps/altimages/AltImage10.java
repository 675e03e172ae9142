package com.dorrizo.usercontext.internal.graphics.bitmaps.altimages;

import android.util.Base64;

/** Placeholder image 10 of the alt set (36x36 PNG). */
public final class AltImage10 {
    public static final byte[] data = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAACQAAAAkCAYAAADhAJiYAAAANElEQVR42u3OQREAAAQAMDkFk0kranC3x/6Lyp5LQkhISEhISEhISEhISEhISEhISOhTaAGoib80q1A7nQAAAABJRU5ErkJggg==", Base64.DEFAULT);
}
