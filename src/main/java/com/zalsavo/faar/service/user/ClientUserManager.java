package com.zalsavo.faar.service.user;

import com.zalsavo.faar.protocol.User;
import com.zalsavo.faar.service.ChannelRegistry;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.user.store.Credentials;
import com.zalsavo.faar.service.user.store.UserAccountStore;

/**
 * The user service of client-only mode: the anonymous user lives on the device alone, and no
 * time zone is sent anywhere.
 */
public class ClientUserManager extends AbstractUserService {
    private final UserAccountStore store;

    public ClientUserManager(ChannelRegistry channels, UserAccountStore store, Credentials credentials) {
        super(store, credentials);
        this.store = store;
    }

    @Override
    public final void register(ServiceCallback<User> callback) {
        if (!isLoggedIn()) {
            store.save(createAnonymousUser());
        }
        callback.success(getUser());
    }

    @Override
    public final void unregister(ServiceCallback<Void> callback) {
        store.clear();
        notifyLoginListeners();
        callback.success(null);
    }

    @Override
    public final void updateTimeZone() {
    }
}
