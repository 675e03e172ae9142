/*
 * Mutable, Parcelable record of one visit, holding its transmitter, identifier, start time,
 * last-update time and dwell time. writeToParcel and CREATOR must keep the same field order
 * (identifier, transmitter, start, last update, dwell) because a Parcel is read back by position.
 * Null dates travel as -1, and the transmitter travels as a nested Parcelable.
 */
package com.drasano.gimbalproximity;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralrelix.proximity.impl.TransmitterInternal;

import java.util.Date;

/** An open visit at one transmitter, keyed by the transmitter's identifier. */
public class InternalVisit implements Parcelable {
    private String identifier;
    private TransmitterInternal transmitter;
    private Date startTime;
    private Date lastUpdateTime;
    /**
     * A primitive, so it reads 0 until set.
     */
    private long dwellTime;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public TransmitterInternal getTransmitter() {
        return transmitter;
    }

    public void setTransmitter(TransmitterInternal transmitter) {
        this.transmitter = transmitter;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(Date lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /** Seconds since the visit began. */
    public long getDwellTime() {
        return dwellTime;
    }

    public void setDwellTime(long dwellTime) {
        this.dwellTime = dwellTime;
    }

    /** A visit the app hears of: one at a transmitter the server resolved (it has a name). */
    public boolean isGimbalVisit() {
        return transmitter != null && transmitter.getName() != null;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(identifier);
        // writeParcelable also records the class, so a null transmitter is written and later reads
        // back as null.
        out.writeParcelable(transmitter, flags);
        // -1 marks a null date.
        out.writeLong(startTime == null ? -1 : startTime.getTime());
        out.writeLong(lastUpdateTime == null ? -1 : lastUpdateTime.getTime());
        out.writeLong(dwellTime);
    }

    public static final Creator<InternalVisit> CREATOR = new Creator<InternalVisit>() {
        @Override
        public InternalVisit createFromParcel(Parcel in) {
            InternalVisit v = new InternalVisit();
            v.identifier = in.readString();
            // The class's own loader is passed so that TransmitterInternal can be found when the
            // data is read back.
            v.transmitter = in.readParcelable(TransmitterInternal.class.getClassLoader());
            long start = in.readLong();
            long last = in.readLong();
            // Any negative value, not only -1, comes back as null.
            v.startTime = start < 0 ? null : new Date(start);
            v.lastUpdateTime = last < 0 ? null : new Date(last);
            v.dwellTime = in.readLong();
            return v;
        }

        @Override
        public InternalVisit[] newArray(int size) {
            // Required by Parcelable.Creator. Every entry starts out null.
            return new InternalVisit[size];
        }
    };
}
