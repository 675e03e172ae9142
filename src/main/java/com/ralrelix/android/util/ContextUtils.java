package com.ralrelix.android.util;

import android.content.Context;

/** Checks on the Context handed in by an app. */
public final class ContextUtils {
    private ContextUtils() {
    }

    /** Throws IllegalArgumentException for a null context. */
    public static void validate(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context can not be null");
        }
    }
}
