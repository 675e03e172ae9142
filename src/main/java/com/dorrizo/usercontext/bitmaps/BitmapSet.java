/*
 * Gives eleven numbered bitmaps of one image set; ResourceIcons picks an implementation by screen
 * density and maps named icons to these numbers.
 */
package com.dorrizo.usercontext.bitmaps;

import android.graphics.Bitmap;

/** The eleven images of one density set. */
public interface BitmapSet {
    Bitmap getImage01();
    Bitmap getImage02();
    Bitmap getImage03();
    Bitmap getImage04();
    Bitmap getImage05();
    Bitmap getImage06();
    Bitmap getImage07();
    Bitmap getImage08();
    Bitmap getImage09();
    Bitmap getImage10();
    Bitmap getImage11();
}
