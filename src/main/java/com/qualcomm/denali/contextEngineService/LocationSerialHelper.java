/*
 * Writes and reads one fixed-size binary record through Data streams: a long time, two doubles and
 * an int offset, 28 bytes in all. The record has no tags or length, so writeData and readData must
 * keep the same field order.
 */
package com.qualcomm.denali.contextEngineService;

import com.qualcomm.denali.contextEngineService.dataAbstraction.Location;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** One position log record: time (ms), latitude, longitude, time-zone offset (s). */
public class LocationSerialHelper {
    private final PositionLocation position;

    public LocationSerialHelper(PositionLocation position) {
        this.position = position;
    }

    public void writeData(DataOutputStream out) throws IOException {
        Location l = position.location();
        out.writeLong(l.getTime());
        out.writeDouble(l.getLatitude());
        out.writeDouble(l.getLongitude());
        out.writeInt(position.timeZoneOffset());
    }

    /**
     * Throws EOFException, which is an IOException, when the stream ends partway through a record.
     * It rebuilds the fix as an anonymous Location that returns the three values read.
     */
    public static PositionLocation readData(DataInputStream in) throws IOException {
        final long time = in.readLong();
        final double latitude = in.readDouble();
        final double longitude = in.readDouble();
        // The stored offset is passed on as is, not recomputed from the device's current time
        // zone.
        int offset = in.readInt();
        return new PositionLocation(new Location() {
            public long getTime() {
                return time;
            }

            public double getLatitude() {
                return latitude;
            }

            public double getLongitude() {
                return longitude;
            }
        }, offset);
    }
}
