/*
 * Keeps one PNG image as a byte array, decoded from its Base64 text a single time, when the class
 * is first initialized.
 */
package com.dorrizo.usercontext.internal.graphics.bitmaps.thirdimages;

import android.util.Base64;

/** Placeholder image 07 of the third set (48x48 PNG). */
public final class ThirdImage07 {
    /**
     * Every reader gets this same array; final fixes the reference but leaves its contents
     * writable by anyone.
     */
    public static final byte[] data = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAAo0lEQVR42u3aMRKAMAhEUY6YY3sr7WwcHTQgy2YzY/9fZyBmgWdsY/d8hnS80VCY2ehSTFZ8OiI7PBXyd3wooio+BFEdP4VAif+EQIt/hUCNdyNaA9DjHxFd4m8RAlQCusVfEAJUArrGnwgBBBBAAAEEaA3Qv5AAi94JdKXUZGLV2RD/aLH9cJdivE6x4KBYMVEs+SjWrBSLbpqnBhSPPZCe2xy4Z+7FCyq1xAAAAABJRU5ErkJggg==", Base64.DEFAULT);
}
