package com.dorrizo.usercontext.internal.graphics.bitmaps.thirdimages;

import android.util.Base64;

/** Placeholder image 04 of the third set (48x48 PNG). */
public final class ThirdImage04 {
    public static final byte[] data = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAAQklEQVR42u3PMQ0AAAgDsPmXgslhgZekRwU0nfSzCAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAhcLTsm6VqLg/fwAAAAAElFTkSuQmCC", Base64.DEFAULT);
}
