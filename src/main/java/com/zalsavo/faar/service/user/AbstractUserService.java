/*
 * Keeps the user-account behaviour shared by user services: each call reads the current user from
 * the account store, and two listener lists receive change notices that subclasses fire after
 * their own work. createAnonymousUser builds an anonymous user from the credentials and announces
 * it to user listeners before returning it. It does not save that user; subclasses save it once
 * the server replies.
 */
package com.zalsavo.faar.service.user;

import com.ralrelix.logging.Logger;
import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.protocol.User;
import com.zalsavo.faar.protocol.UserRole;
import com.zalsavo.faar.service.user.store.Credentials;
import com.zalsavo.faar.service.user.store.UserAccountStore;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractUserService implements UserService {
    Logger logger;

    private final UserAccountStore userStore;
    private final Credentials credentials;
    private final List<LoginListener> loginListeners;
    private final List<UserListener> userListeners;

    public AbstractUserService(UserAccountStore userStore, Credentials credentials) {
        AppUtils.newTraceLogger(AbstractUserService.class.getName());
        logger = AppUtils.newLogger(AbstractUserService.class.getName());
        this.userStore = userStore;
        this.credentials = credentials;
        this.loginListeners = new ArrayList<LoginListener>();
        this.userListeners = new ArrayList<UserListener>();
    }

    @Override
    public final boolean isLoggedIn() {
        User user = userStore.getUser();
        if (user != null && user.amIAnonymous()) {
            return true;
        }
        User currentUser = userStore.getUser();
        if (currentUser != null && currentUser.amIRegistered()) {
            return true;
        } else
            return false;
    }

    @Override
    public final User getUser() {
        return userStore.getUser();
    }

    @Override
    public final void addLoginListener(LoginListener loginListener) {
        this.loginListeners.add(loginListener);
    }

    @Override
    public final void addUserListener(UserListener userListener) {
        this.userListeners.add(userListener);
    }

    /**
     * Unlike notifyLoginListeners, this loop does not catch exceptions, so one failing listener
     * stops the rest and the exception reaches the caller.
     */
    protected final void notifyUserListeners(final User user) {
        for (UserListener userListener : userListeners) {
            userListener.onUserChanged(user);
        }
    }

    /**
     * Each reset runs in its own try, so a failing listener is logged and the remaining listeners
     * still run.
     */
    protected final void notifyLoginListeners() {
        for (LoginListener loginListener : loginListeners) {
            try {
                loginListener.reset();
            } catch (Exception e) {
                logger.error("Listener failed", e);
            }
        }
    }

    final User createAnonymousUser() {
        // This runs before the email and password are read from the credentials.
        credentials.ensureCreated();
        User user = new User();
        user.setEmail(credentials.getEmail());
        user.setPassword(credentials.getPassword());
        user.setRole(UserRole.ANONYMOUS.toString());
        // User listeners hear of the new user here, before any server call and before it is
        // stored.
        notifyUserListeners(user);
        return user;
    }
}
