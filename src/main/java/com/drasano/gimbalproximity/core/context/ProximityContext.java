/*
 * A process-wide holder of a single Context, set by initialize and read everywhere else. The field
 * is volatile, so a value set on one thread is seen by the others.
 */
package com.drasano.gimbalproximity.core.context;

import android.content.Context;

/** Holds the application context for the whole proximity SDK. */
public final class ProximityContext {
    private static final ProximityContext INSTANCE = new ProximityContext();
    private volatile Context context;

    private ProximityContext() {
    }

    public static void initialize(Context context) {
        // Keeps the application context rather than the passed component, so the holder does not
        // pin an activity, and falls back to the given context when none is returned.
        Context app = context.getApplicationContext();
        INSTANCE.context = app != null ? app : context;
    }

    public static ProximityContext getInstance() {
        return INSTANCE;
    }

    /** Null until initialize has run. */
    public Context getContext() {
        return context;
    }

    public Context getApplicationContext() {
        return context;
    }
}
