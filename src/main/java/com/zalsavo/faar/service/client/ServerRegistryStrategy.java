package com.zalsavo.faar.service.client;

import com.dorrizo.usercontext.listeners.PrivatePlaceDispatcher;
import com.zalsavo.faar.protocol.User;
import com.zalsavo.faar.service.ChannelRegistry;
import com.zalsavo.faar.service.user.UserService;
import com.zalsavo.faar.service.user.UserListener;

/**
 * Server mode: geofencing stops when the user is gone; while one is logged in, the user's consent
 * (GeofencePlugin, registered when the service core starts) switches it.
 */
public class ServerRegistryStrategy extends AbstractClientRegistryStrategy implements UserListener {
    public ServerRegistryStrategy(GcmTokenStore tokenStore, UserService userService, PrivatePlaceDispatcher eventHandler,
                                  ChannelRegistry channels) {
        super(tokenStore, channels);
    }

    @Override
    public final void onUserChanged(User user) {
        if (user == null) {
            setGeofencingEnabled(false);
        }
    }
}
