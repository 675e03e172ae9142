/*
 * Checks the mode name and builds a ClientRegistry around the given event backend; of the
 * constructor's arguments, only the backend is kept.
 */
package com.zalsavo.faar.service.client.registry;

import android.content.Context;

import com.dorrizo.usercontext.connector.UserContextBackend;
import com.dorrizo.usercontext.listeners.PlaceEventDispatcher;
import com.dorrizo.usercontext.request.event.parse.ContextRequestHandler;
import com.zalsavo.faar.service.client.ClientRegistryStrategy;
import com.zalsavo.faar.service.rest.privateapi.RestApi;
import com.zalsavo.faar.service.user.UserService;

/**
 * Builds the client registry for the service's mode ("server" or "client").
 */
public class ClientBuilder {
    private final UserContextBackend backend;

    public ClientBuilder(Context context, ClientRegistryStrategy strategy, RestApi restApi, UserService userService,
                         UserContextBackend backend, PlaceEventDispatcher dataProcessor, ContextRequestHandler requestHandler) {
        this.backend = backend;
    }

    public final ClientRegistry create(String mode) {
        // Only "server" and "client" are accepted, compared case-sensitively; anything else, null
        // included, throws IllegalArgumentException. Both accepted modes build the same kind of
        // registry.
        if (!"server".equals(mode) && !"client".equals(mode)) {
            throw new IllegalArgumentException("Unknown client mode: " + mode);
        }
        return new ClientRegistry(backend);
    }
}
