/*
 * Holds one PNG as raw bytes, decoded from its Base64 text once, when the class is first
 * initialized.
 */
package com.dorrizo.usercontext.internal.graphics.bitmaps.altimages;

import android.util.Base64;

/** Placeholder image 01 of the alt set (36x36 PNG). */
public final class AltImage01 {
    /**
     * Shared by every reader: final fixes only the reference, so a change to the array's bytes is
     * seen everywhere.
     */
    public static final byte[] data = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAACQAAAAkCAYAAADhAJiYAAAAZElEQVR42u3YwQ0AIAgEQfpv+ixBQxSWeFvBvAgQkUyboiIlw0Cuw/QoFCaFUlEozBFKTc0AqTk2SJAMOgIJlkEGGfQfyJN6JMj7EH1rnLPk484g5KGIPKWRzwbkOwb7sKp86S3z0eDyUN1KGAAAAABJRU5ErkJggg==", Base64.DEFAULT);
}
