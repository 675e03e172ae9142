package com.zalsavo.faar.protocol;

/**
 * What triggered a content delivery.
 */
public enum UserContextEventType {
    PLACE, TIME
}
