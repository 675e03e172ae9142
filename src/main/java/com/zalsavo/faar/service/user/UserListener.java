package com.zalsavo.faar.service.user;

import com.zalsavo.faar.protocol.User;

/**
 * Told when the user is created or changes.
 */
public interface UserListener {
    void onUserChanged(User user);
}
