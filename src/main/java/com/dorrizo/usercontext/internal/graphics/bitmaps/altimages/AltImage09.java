/*
 * Keeps one PNG image as a byte array, decoded from its Base64 text a single time, when the class
 * first initializes.
 */
package com.dorrizo.usercontext.internal.graphics.bitmaps.altimages;

import android.util.Base64;

/** Placeholder image 09 of the alt set (36x36 PNG). */
public final class AltImage09 {
    /**
     * Every reader gets this same array; final fixes the reference but leaves its contents
     * writable.
     */
    public static final byte[] data = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAACQAAAAkCAYAAADhAJiYAAAAhklEQVR42s3OuQ3AMAzFUA3m/UfJGg5SJEUMw9eXRALsn5mgq5T6bJRQoBeDQaFAf0w6CgXqYdJQKNAIE45CgWYxYSgUaBXjjkKBdjFuKBToFCNHoUAqjAyFAqkxxygUyAuzjUKBvDHLKBQoCjONQoGiMUMUCpSF6aJQoGxMg0KBKJgPRQPdgthQ1xlZnJ8AAAAASUVORK5CYII=", Base64.DEFAULT);
}
