/*
 * Holds one reception, made by FallbackParser, buffered for upload through SightingBufferAdapter,
 * and passed between components as an Android Parcelable. Fields are set one by one with setters.
 * Accuracy and fix_time have setters only.
 */
package com.drasano.gimbalproximity.core.sighting;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * One reception of a transmitter: its service id and payload (uppercase hex of the manufacturer
 * data after the 2-byte id), signal strength, time, sensor values and the location it was seen at.
 * The field names are the JSON names the server receives.
 */
public class Sighting implements Parcelable, Cloneable {
    private String serviceId;
    private String payload;
    private int rssi;
    /**
     * Read through giveDate rather than a get method; null when unset.
     */
    private Date date;
    /**
     * Boxed so that an unknown reading stays null; FallbackParser leaves both null.
     */
    private Integer temperature;
    private Integer batteryLevel;
    /**
     * Location values are held as strings.
     */
    private String latitude;
    private String longitude;
    private String accuracy;
    private String fix_time;

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public Date giveDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Integer getTemperature() {
        return temperature;
    }

    public void setTemperature(Integer temperature) {
        this.temperature = temperature;
    }

    public Integer getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(Integer batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public void setFix_time(String fixTime) {
        this.fix_time = fixTime;
    }

    /**
     * A shallow copy from Object.clone: the Date object is shared with the original, so changing
     * it in place changes both. The AssertionError cannot happen, because the class implements
     * Cloneable.
     */
    @Override
    public Sighting clone() {
        try {
            return (Sighting) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "Sighting[" + serviceId + " " + payload + " rssi " + rssi + "]";
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    /**
     * Write order must match the read order in CREATOR exactly, since a Parcel has no field names.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(serviceId);
        out.writeString(payload);
        out.writeInt(rssi);
        // The date is written as a boxed Long through writeValue, so a null date survives; for
        // example a date at 1000 ms is written as 1000L and read back as new Date(1000).
        out.writeValue(date == null ? null : date.getTime());
        // writeValue keeps the null of an unset Integer, which writeInt could not.
        out.writeValue(temperature);
        out.writeValue(batteryLevel);
        out.writeString(latitude);
        out.writeString(longitude);
        out.writeString(accuracy);
        out.writeString(fix_time);
    }

    /**
     * Required by Parcelable to rebuild a Sighting from a Parcel.
     */
    public static final Creator<Sighting> CREATOR = new Creator<Sighting>() {
        @Override
        public Sighting createFromParcel(Parcel in) {
            // readValue needs a class loader; Long and Integer load with this one.
            ClassLoader loader = Sighting.class.getClassLoader();
            Sighting s = new Sighting();
            s.serviceId = in.readString();
            s.payload = in.readString();
            s.rssi = in.readInt();
            // The Long cast matches the boxed value written in writeToParcel; null means no date
            // was written.
            Long time = (Long) in.readValue(loader);
            s.date = time == null ? null : new Date(time);
            s.temperature = (Integer) in.readValue(loader);
            s.batteryLevel = (Integer) in.readValue(loader);
            s.latitude = in.readString();
            s.longitude = in.readString();
            s.accuracy = in.readString();
            s.fix_time = in.readString();
            return s;
        }

        @Override
        public Sighting[] newArray(int size) {
            return new Sighting[size];
        }
    };
}
