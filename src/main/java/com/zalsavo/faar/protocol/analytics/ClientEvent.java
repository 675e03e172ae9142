/*
 * Bean of one analytics event. Its values are all kept as text except the time-zone offset, which
 * is a boxed Integer that stays null and unwritten until set.
 */
package com.zalsavo.faar.protocol.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * An analytics event of this client, sent through the event log.
 */
public class ClientEvent {
    private String type;
    private String userId;
    /**
     * The timestamp, latitude and longitude are strings, so they are written as JSON strings, not
     * numbers.
     */
    private String timestamp;
    private Integer timeZoneOffset;
    private String latitude;
    private String longitude;
    /**
     * Starts as an empty HashMap, so callers can put attributes at once, and an empty map is still
     * written as {}. setAttributes replaces the map; a null set there leaves the key out of the
     * JSON.
     */
    private Map<String, String> attributes = new HashMap<String, String>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public Integer getTimeZoneOffset() {
        return timeZoneOffset;
    }

    public void setTimeZoneOffset(Integer timeZoneOffset) {
        this.timeZoneOffset = timeZoneOffset;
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

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }
}
