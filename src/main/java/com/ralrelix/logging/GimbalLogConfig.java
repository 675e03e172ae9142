package com.ralrelix.logging;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Process-wide logging settings: the level below which messages are dropped, and whether messages
 * are also appended to the file "gimbal.log" in the app's files directory.
 */
public final class GimbalLogConfig {
    private static volatile GimbalLogLevel level = GimbalLogLevel.INFO;
    private static volatile boolean fileLogging;
    private static File logFile;

    private GimbalLogConfig() {
    }

    /** A null context keeps the file named by an earlier call, if any. */
    public static synchronized void enableFileLogging(Context context) {
        if (context != null) {
            logFile = new File(context.getFilesDir(), "gimbal.log");
        }
        fileLogging = true;
    }

    public static synchronized void disableFileLogging() {
        fileLogging = false;
    }

    public static void setLogLevel(GimbalLogLevel newLevel) {
        level = newLevel;
    }

    static boolean isLoggable(GimbalLogLevel messageLevel) {
        return messageLevel.ordinal() >= level.ordinal();
    }

    static synchronized void writeToFile(GimbalLogLevel messageLevel, String tag, String message) {
        if (!fileLogging || logFile == null) {
            return;
        }
        try (Writer out = new FileWriter(logFile, true)) {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            out.write(time + " " + messageLevel + " " + tag + ": " + message + "\n");
        } catch (IOException ignored) {
            // a log line that cannot be written is dropped
        }
    }
}
