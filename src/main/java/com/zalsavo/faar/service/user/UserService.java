package com.zalsavo.faar.service.user;

import com.zalsavo.faar.protocol.User;
import com.zalsavo.faar.service.ServiceCallback;

/**
 * The user of this device: its registration with the backend and the listeners told of changes.
 */
public interface UserService {
    boolean isLoggedIn();

    User getUser();

    void addLoginListener(LoginListener loginListener);

    void addUserListener(UserListener userListener);

    void register(ServiceCallback<User> callback);

    void unregister(ServiceCallback<Void> callback);

    void updateTimeZone();
}
