package com.dorrizo.usercontext.internal.graphics.bitmaps.altimages;

import android.util.Base64;

/** Placeholder image 11 of the alt set (36x36 PNG). */
public final class AltImage11 {
    public static final byte[] data = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAACQAAAAkCAYAAADhAJiYAAAAL0lEQVR42u3OAQ0AAAwCIPuX1hr/BglIj4mQkJCQkJCQkJCQkJCQkJCQkJDQp9AALVIs7d6BRLsAAAAASUVORK5CYII=", Base64.DEFAULT);
}
