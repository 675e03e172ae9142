package com.ralrelix.logging;

/** Log levels, lowest first; a Logger writes a message when its level is at least the configured one. */
public enum GimbalLogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR
}
