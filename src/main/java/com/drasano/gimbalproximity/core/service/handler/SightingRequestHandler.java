/*
 * Base for resolve handlers that act for a signed-in user: the token is fixed when the handler is
 * built, and every resolve call goes through the final handle into the subclass's
 * handleAuthorized.
 */
package com.drasano.gimbalproximity.core.service.handler;

import com.drasano.gimbalproximity.ResponseCallback;
import com.drasano.gimbalproximity.core.service.protocol.ResolveTransmittersRequest;
import com.drasano.gimbalproximity.core.service.protocol.ResolveTransmittersResponse;

import org.springframework.web.client.RestTemplate;

/** A resolve call made on behalf of a signed-in user, with the user's access token. */
public abstract class SightingRequestHandler extends RestRequestHandler<ResolveTransmittersRequest, ResolveTransmittersResponse> {
    /**
     * Set once by the constructor; subclasses read it while handling the call.
     */
    protected final String accessToken;

    protected SightingRequestHandler(String token) {
        this.accessToken = token;
    }

    /**
     * Final, so no subclass can bypass this entry point; it forwards all three arguments
     * unchanged.
     */
    @Override
    public final void handle(ResolveTransmittersRequest request, ResponseCallback<ResolveTransmittersResponse> callback,
            RestTemplate template) {
        handleAuthorized(request, callback, template);
    }

    public abstract void handleAuthorized(ResolveTransmittersRequest request,
            ResponseCallback<ResolveTransmittersResponse> callback, RestTemplate template);
}
