package com.zalsavo.faar.service.gcm;

/**
 * Takes the push sender id the app was given.
 */
public interface PushSyncHandler {
    void setSenderId(String senderId);
}
