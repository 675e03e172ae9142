package com.zalsavo.faar.service.client;

import com.dorrizo.usercontext.listeners.PrivatePlaceDispatcher;
import com.zalsavo.faar.protocol.User;
import com.zalsavo.faar.service.ChannelRegistry;
import com.zalsavo.faar.service.user.UserService;
import com.zalsavo.faar.service.user.UserListener;

/**
 * Server mode: geofencing is allowed while a user is logged in, from start-up or from the moment
 * the user is created.
 */
public class ServerRegistryStrategy extends AbstractClientRegistryStrategy implements UserListener {
    public ServerRegistryStrategy(GcmTokenStore tokenStore, UserService userService, PrivatePlaceDispatcher eventHandler,
                                  ChannelRegistry channels) {
        super(tokenStore, channels);
        setGeofencingEnabled(userService.isLoggedIn());
    }

    @Override
    public final void onUserChanged(User user) {
        setGeofencingEnabled(user != null);
    }
}
