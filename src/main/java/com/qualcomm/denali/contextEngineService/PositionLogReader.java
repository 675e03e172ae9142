/*
 * Opens the position log in app-private storage and reads its records lazily. A missing file
 * leaves the stream null, so iteration yields nothing. hasNext reads one record ahead and caches
 * it, and next hands it out and clears it. Any read failure, end of file included, closes the
 * stream, so iteration stops there.
 */
package com.qualcomm.denali.contextEngineService;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/** Reads the position log (oldest fix first); a missing or cut-off file just ends the records. */
public final class PositionLogReader {
    private PositionLogReader() {
    }

    /**
     * Running to the end closes the stream. A caller that stops early must call close().
     */
    public static PositionLocationFromFile getLocations(Context context) {
        DataInputStream in = null;
        try {
            in = new DataInputStream(new BufferedInputStream(
                    context.openFileInput(PositionLogger.POSITION_LOG_FILE_PATH)));
        } catch (IOException e) {
            // no log yet
        }
        return new PositionLocationFromFile(in);
    }

    public static class PositionLocationFromFile {
        private DataInputStream in;
        private PositionLocation next;

        PositionLocationFromFile(DataInputStream in) {
            this.in = in;
        }

        public boolean hasNext() {
            // Reads only when no record is cached, so repeated hasNext calls consume nothing.
            if (next == null && in != null) {
                try {
                    next = LocationSerialHelper.readData(in);
                } catch (IOException e) {
                    close();
                }
            }
            return next != null;
        }

        public PositionLocation next() {
            // Once the records run out, this returns null rather than throwing.
            hasNext();
            PositionLocation result = next;
            next = null;
            return result;
        }

        public void close() {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing left to release
                }
                in = null;
            }
        }
    }
}
