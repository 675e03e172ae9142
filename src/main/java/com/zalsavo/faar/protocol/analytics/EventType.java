package com.zalsavo.faar.protocol.analytics;

/**
 * Types of a ClientEvent, grouped by event kind.
 */
public interface EventType {
    enum CONTENT {
        CONTENT_DELIVERED
    }

    enum POWER {
        BATTERY_STATE
    }
}
