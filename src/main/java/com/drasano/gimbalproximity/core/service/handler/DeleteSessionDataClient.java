/*
 * Deletes a receiver's session data with one blocking POST, giving the server's answer, the
 * replacement receiver uuid, straight to the callback.
 */
package com.drasano.gimbalproximity.core.service.handler;

import com.drasano.gimbalproximity.ResponseCallback;
import com.drasano.gimbalproximity.core.service.protocol.DeleteSessionDataRequest;
import com.drasano.gimbalproximity.core.service.protocol.DeleteSessionDataResponse;

import org.springframework.web.client.RestTemplate;

/** Deletes the receiver's session data on the server, which answers with a new receiver uuid. */
public final class DeleteSessionDataClient extends RestRequestHandler<DeleteSessionDataRequest, DeleteSessionDataResponse> {
    @Override
    public void handle(DeleteSessionDataRequest request, ResponseCallback<DeleteSessionDataResponse> callback,
            RestTemplate template) {
        // Receiver id and access token go into the URL through the inherited helper, and the same
        // request object is then posted as the body.
        String url = receiverCleanupUrl(request.getReceiverId(), request.getAccessToken());
        // Errors from postForObject are thrown out of handle, not passed to the callback.
        callback.onSuccess(template.postForObject(url, request, DeleteSessionDataResponse.class));
    }
}
