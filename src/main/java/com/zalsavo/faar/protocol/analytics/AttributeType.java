package com.zalsavo.faar.protocol.analytics;

/**
 * Attribute keys of a ClientEvent, grouped by event kind.
 */
public interface AttributeType {
    enum CONTENT {
        CONTENT_ID, TRIGGER_ID, TRIGGER_TYPE
    }

    enum USER_CONTEXT {
        ORGANIZATION_ID, IDENTIFIER
    }

    enum POWER {
        LEVEL, CHARGING
    }
}
