package com.drasano.gimbalproximity.core.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Worker threads of the proximity engine. */
public final class ExecutorFactory {
    private static final ExecutorService SHARED = Executors.newCachedThreadPool(daemon("proximity-rest"));

    private ExecutorFactory() {
    }

    /** A new single worker, owned (and shut down) by the caller. */
    public static ExecutorService createExecutor() {
        return Executors.newSingleThreadExecutor(daemon("proximity-worker"));
    }

    /** The shared pool that REST calls run on. */
    public static Executor getExecutor() {
        return SHARED;
    }

    private static java.util.concurrent.ThreadFactory daemon(final String name) {
        return r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        };
    }
}
