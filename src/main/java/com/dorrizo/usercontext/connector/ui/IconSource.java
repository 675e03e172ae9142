package com.dorrizo.usercontext.connector.ui;

import android.graphics.Bitmap;

/** Gives the icon of a privacy control. */
public interface IconSource {
    Bitmap getIcon();
}
