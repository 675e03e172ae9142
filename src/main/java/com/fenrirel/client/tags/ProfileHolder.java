package com.fenrirel.client.tags;

/**
 * The tag manager of the service: the holder of the user's profile tags, created empty (flags 0).
 */
public class ProfileHolder {
    public ProfileHolder(byte flags) {
    }
}
