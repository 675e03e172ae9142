/*
 * Picks one image set by display density when built and serves named icons from fixed image
 * numbers. Only images 1 to 6 are read here.
 */
package com.dorrizo.usercontext.bitmaps;

import android.content.Context;
import android.graphics.Bitmap;

/** The icons of the context screens, taken from the image set that suits the screen density. */
public final class ResourceIcons {

    private final BitmapSet images;

    public ResourceIcons(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // The ranges are half-open: a density of 1.0 or 1.33 takes the default set, exactly 1.5
        // takes the alternate set, and 2.0 or higher takes the third set.
        if (density < 1.5f) {
            images = new DefaultBitmapSet();
        } else if (density < 2f) {
            images = new AltBitmapSet();
        } else {
            images = new ThirdBitmapSet();
        }
    }

    public Bitmap getTitleIcon() {
        return images.getImage01();
    }

    public Bitmap getGimbalLogo() {
        return images.getImage02();
    }

    public Bitmap getTrusteLogo() {
        return images.getImage03();
    }

    public Bitmap getDebugIcon() {
        return images.getImage04();
    }

    public Bitmap getArrowIcon() {
        return images.getImage05();
    }

    public Bitmap getDetailIcon() {
        return images.getImage06();
    }
}
