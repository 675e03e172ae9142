/*
 * Mutable holder for a transmitter's id, name, owner and optional temperature and battery
 * readings. It is built with setters and passed between components as a Parcelable. writeToParcel
 * and CREATOR must keep the fields in the same order.
 */
package com.ralrelix.proximity.impl;

import android.os.Parcel;
import android.os.Parcelable;

/** A transmitter as the server resolved it, with its last read temperature and battery level. */
public class TransmitterInternal implements Parcelable {
    private String identifier;
    private String name;
    private String ownerId;
    /**
     * Boxed so that an unknown reading is null rather than a 0, which would look like a real
     * temperature or battery level.
     */
    private Integer temperature;
    private Integer battery;

    public TransmitterInternal() {
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    /** Degrees Celsius, or null when not known. */
    public Integer getTemperature() {
        return temperature;
    }

    public void setTemperature(Integer temperature) {
        this.temperature = temperature;
    }

    /** 0 (low) to 3 (high), or null when not known. */
    public Integer getBattery() {
        return battery;
    }

    public void setBattery(Integer battery) {
        this.battery = battery;
    }

    @Override
    public String toString() {
        // Owner, temperature and battery are left out of this text.
        return "Transmitter[" + identifier + ", " + name + "]";
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(identifier);
        out.writeString(name);
        out.writeString(ownerId);
        // writeValue records the value's type and writes null as its own marker, so a missing
        // reading comes back as null, not 0.
        out.writeValue(temperature);
        out.writeValue(battery);
    }

    public static final Creator<TransmitterInternal> CREATOR = new Creator<TransmitterInternal>() {
        @Override
        public TransmitterInternal createFromParcel(Parcel in) {
            TransmitterInternal t = new TransmitterInternal();
            // Fields are read in the exact order writeToParcel wrote them; a new field must go at
            // the same position in both places.
            t.identifier = in.readString();
            t.name = in.readString();
            t.ownerId = in.readString();
            // readValue returns Object; the Integer class loader is enough to read a boxed
            // integer.
            t.temperature = (Integer) in.readValue(Integer.class.getClassLoader());
            t.battery = (Integer) in.readValue(Integer.class.getClassLoader());
            return t;
        }

        @Override
        public TransmitterInternal[] newArray(int size) {
            return new TransmitterInternal[size];
        }
    };
}
