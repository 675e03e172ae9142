package com.ralrelix.logging;

/** A logger for tracing a class's steps; the kind of logger AppUtils.newTraceLogger hands out. */
public class TraceLogger extends Logger {
    public TraceLogger(String name) {
        super(name);
    }

    /** True when trace (debug) messages are logged at the current level. */
    public boolean isEnabled() {
        return GimbalLogConfig.isLoggable(GimbalLogLevel.DEBUG);
    }
}
