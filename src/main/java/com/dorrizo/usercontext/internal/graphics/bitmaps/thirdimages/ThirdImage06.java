/*
 * Keeps one PNG image as a byte array, decoded from its Base64 text a single time, when the class
 * is first initialized.
 */
package com.dorrizo.usercontext.internal.graphics.bitmaps.thirdimages;

import android.util.Base64;

/** Placeholder image 06 of the third set (48x48 PNG). */
public final class ThirdImage06 {
    /**
     * Every reader gets this same array; final fixes the reference but leaves its contents
     * writable by anyone.
     */
    public static final byte[] data = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAApUlEQVR42u3asQ2AMAxEUe/E7IzEHNDRIJAhNj5fLhL9fx2xYxZ4lnXbPZ8hHW80FGY0uhSTFZ+OyA5PhfwdH4qoig9BVMcPIVDiPyHQ4l8hUOPdiNYA9PhHRJf4W4QAlYBu8ReEAJWArvEnQgABBBBAAAFaA/QvJMCkdwJdKTWZmHU2xD9abD/cpRivUyw4KFZMFEs+ijUrxaKb5qkBxWMPpOc2Bxoftq4IeS++AAAAAElFTkSuQmCC", Base64.DEFAULT);
}
