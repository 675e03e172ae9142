package com.zalsavo.faar.service.client;

import com.zalsavo.faar.service.ChannelRegistry;

/**
 * Client-only mode: the device needs no backend account, so geofencing is allowed from the start.
 */
public class ClientOnlyRegistryStrategy extends AbstractClientRegistryStrategy {
    public ClientOnlyRegistryStrategy(GcmTokenStore tokenStore, ChannelRegistry channels) {
        super(tokenStore, channels);
        setGeofencingEnabled(true);
    }
}
