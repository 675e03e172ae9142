package com.zalsavo.faar.service.user;

/**
 * Told when the user logs out, to drop what belonged to that user.
 */
public interface LoginListener {
    void reset();
}
