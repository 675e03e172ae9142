package com.dorrizo.usercontext.internal.graphics.bitmaps.thirdimages;

import android.util.Base64;

/** Placeholder image 10 of the third set (48x48 PNG). */
public final class ThirdImage10 {
    public static final byte[] data = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAARElEQVR42u3PQREAAAQAMDkFk0krKvi622MBFpU9n4WAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAwNUC/CZwaYPyySsAAAAASUVORK5CYII=", Base64.DEFAULT);
}
