/*
 * Keeps one PNG image as a byte array, decoded from its Base64 text a single time, when the class
 * first initializes.
 */
package com.dorrizo.usercontext.internal.graphics.bitmaps.altimages;

import android.util.Base64;

/** Placeholder image 07 of the alt set (36x36 PNG). */
public final class AltImage07 {
    /**
     * Every reader gets this same array; final fixes the reference but leaves its contents
     * writable.
     */
    public static final byte[] data = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAACQAAAAkCAYAAADhAJiYAAAAe0lEQVR42u3YMQ7AIAxD0RyRY/dW7cZSASUK4aM6EvubkG0z55Wr3L1nGTdCpOG8kHBYFCQEtgrjQq3GTKGyMJ9Q2ZghCgXahWmiUKDdmBdKoB6IgqkogQQS6Hcg/dRHgpSH6KnxnJCPq0HIoois0sixATnHYAerzEnvASUNkuwHsmfgAAAAAElFTkSuQmCC", Base64.DEFAULT);
}
