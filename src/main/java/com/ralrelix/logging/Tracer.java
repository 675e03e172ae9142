package com.ralrelix.logging;

/** The trace logger that AppUtils.newTracer creates. */
public class Tracer extends TraceLogger {
    public Tracer(String name) {
        super(name);
    }
}
