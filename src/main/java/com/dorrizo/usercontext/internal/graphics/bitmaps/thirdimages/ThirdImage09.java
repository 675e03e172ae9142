/*
 * Keeps one PNG image as a byte array, decoded from its Base64 text a single time, when the class
 * is first initialized.
 */
package com.dorrizo.usercontext.internal.graphics.bitmaps.thirdimages;

import android.util.Base64;

/** Placeholder image 09 of the third set (48x48 PNG). */
public final class ThirdImage09 {
    /**
     * Every reader gets this same array; final fixes the reference but leaves its contents
     * writable by anyone at all.
     */
    public static final byte[] data = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAAq0lEQVR42tXPyQ2AMBQD0RSW/kuhDRAHOICibH/xWPJ9XimOO2o97xfq0IAnHotAA77xOAQa0IrHINCAXrw8Ag0YjZdFoAGz8XIINGA1XgaBBuzGpyPQAKv4NAQaYB0fjkADvOLDEGiAd7w7Ag2IindDoAHR8eYINCAr3gyBBmTHbyPQAJX4ZQQaoBY/jUADVOOHEWiAenwXgQZQ4psINIAW/0OgAdT4F0EHXJ9IFJYExxDtAAAAAElFTkSuQmCC", Base64.DEFAULT);
}
