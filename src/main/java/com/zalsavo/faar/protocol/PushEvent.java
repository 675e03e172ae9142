/*
 * A bean of one push message, made of plain strings and a boxed time. JsonMapper writes only the
 * fields that are set and reads each back by field name.
 */
package com.zalsavo.faar.protocol;

/**
 * A push message: title, description, content id, action tag, arrival time and type.
 */
public class PushEvent {
    private String title;
    private String description;
    private String contentUUID;
    private String actionTag;
    /**
     * A Long, so it stays null and unwritten until set. A JSON number is narrowed to long when it
     * is read.
     */
    private Long eventTime;
    /**
     * A plain String, so any value read from JSON is kept as text, with no enum check.
     */
    private String type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContentUUID() {
        return contentUUID;
    }

    public void setContentUUID(String contentUUID) {
        this.contentUUID = contentUUID;
    }

    public String getActionTag() {
        return actionTag;
    }

    public void setActionTag(String actionTag) {
        this.actionTag = actionTag;
    }

    public Long getEventTime() {
        return eventTime;
    }

    public void setEventTime(Long eventTime) {
        this.eventTime = eventTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
