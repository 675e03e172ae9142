package com.zalsavo.faar.service.user;

import com.zalsavo.faar.protocol.User;
import com.zalsavo.faar.service.ServiceCallback;

/** A user service with one logged-in user, for parts that only need the user's id in their URLs. */
public final class OneUser implements UserService {
    private final long id;

    public OneUser(long id) {
        this.id = id;
    }

    public boolean isLoggedIn() { return true; }
    public User getUser() { User u = new User(); u.setId(id); return u; }
    public void addLoginListener(LoginListener l) { }
    public void addUserListener(UserListener l) { }
    public void register(ServiceCallback<User> c) { }
    public void unregister(ServiceCallback<Void> c) { }
    public void updateTimeZone() { }
}
