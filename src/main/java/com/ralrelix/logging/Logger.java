/*
 * Checks each message against the configured level, fills its placeholders, and sends the text to
 * the capture hook, to logcat and, when file logging is on, to the log file. d and debug log at
 * the same level.
 */
package com.ralrelix.logging;

import android.util.Log;

import com.fenrirel.util.log.LogCapture;

/**
 * Named logger over android.util.Log. Messages may hold "{}" placeholders, filled from the
 * arguments in order; a Throwable as the last argument is logged with its stack trace. Each line
 * also goes to LogCapture under the logger's full name.
 */
public class Logger {
    private final String name;
    private final String tag;

    public Logger(String name) {
        this.name = name == null ? "" : name;
        // lastIndexOf returns -1 when there is no dot, so a name without a dot is used whole;
        // "com.x.Foo" gives the tag "Foo".
        tag = this.name.substring(this.name.lastIndexOf('.') + 1);
    }

    public final void d(String message, Object... args) {
        log(GimbalLogLevel.DEBUG, message, args);
    }

    public final void debug(String message, Object... args) {
        log(GimbalLogLevel.DEBUG, message, args);
    }

    public final void info(String message, Object... args) {
        log(GimbalLogLevel.INFO, message, args);
    }

    public final void warn(String message, Object... args) {
        log(GimbalLogLevel.WARN, message, args);
    }

    public final void error(String message, Object... args) {
        log(GimbalLogLevel.ERROR, message, args);
    }

    private void log(GimbalLogLevel level, String message, Object[] args) {
        if (!GimbalLogConfig.isLoggable(level)) {
            return;
        }
        // The trailing Throwable stays in args, so it also fills a "{}" if one is left over for
        // it.
        Throwable thrown = args.length > 0 && args[args.length - 1] instanceof Throwable
                ? (Throwable) args[args.length - 1] : null;
        String text = format(message, args);
        if (thrown == null) {
            LogCapture.capture(level.name(), name, text);
        } else {
            LogCapture.capture(level.name(), name, text, thrown);
            // The capture hook gets the throwable separately, while logcat and the file get its
            // stack trace appended to the text.
            text = text + "\n" + Log.getStackTraceString(thrown);
        }
        Log.println(priority(level), tag, text);
        GimbalLogConfig.writeToFile(level, tag, text);
    }

    static String format(String message, Object[] args) {
        // A null message becomes the text "null".
        String text = String.valueOf(message);
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int arg = 0;
        // The loop stops at the last placeholder or when the arguments run out; extra arguments
        // are dropped and extra "{}" stay as written. Example: "a {} b {}" with the single
        // argument 1 gives "a 1 b {}".
        for (int at; (at = text.indexOf("{}", from)) >= 0 && arg < args.length; from = at + 2) {
            sb.append(text, from, at).append(args[arg++]);
        }
        return sb.append(text.substring(from)).toString();
    }

    private static int priority(GimbalLogLevel level) {
        switch (level) {
            case VERBOSE: return Log.VERBOSE;
            case DEBUG: return Log.DEBUG;
            case INFO: return Log.INFO;
            case WARN: return Log.WARN;
            // ERROR, and any other level, maps to Log.ERROR.
            default: return Log.ERROR;
        }
    }
}
