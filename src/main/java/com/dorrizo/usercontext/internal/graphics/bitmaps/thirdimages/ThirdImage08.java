/*
 * Keeps one PNG image as a byte array, decoded from its Base64 text a single time, when the class
 * is first initialized.
 */
package com.dorrizo.usercontext.internal.graphics.bitmaps.thirdimages;

import android.util.Base64;

/** Placeholder image 08 of the third set (48x48 PNG). */
public final class ThirdImage08 {
    /**
     * Every reader gets this same array; final fixes the reference but leaves its contents
     * writable by anyone.
     */
    public static final byte[] data = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAAoklEQVR42u3aMRKAMAhE0ZyY+3fa2Thm0IAsm82M/X+dgYwReMzs8HwD6XijoTCr0aWYrPh0RHZ4KuTv+FBEVXwIojp+CYES/wmBFv8KgRrvRrQGoMdPEV3iHxECVAK6xd8QAlQCusZfCAEEEEAAAQRoDdC/kACb3gl0pdRkYtfZEP9osf1wl2K8TrHgoFgxUSz5KNasFItumqcGFI89kJ7bnEzFG10hdBKpAAAAAElFTkSuQmCC", Base64.DEFAULT);
}
