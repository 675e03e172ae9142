/*
 * Links a signed-in user to a receiver with one POST and passes the answer, the user's identifier,
 * straight to the callback.
 */
package com.drasano.gimbalproximity.core.service.handler;

import com.drasano.gimbalproximity.ResponseCallback;
import com.drasano.gimbalproximity.core.service.protocol.RegisterUserRequest;
import com.drasano.gimbalproximity.core.service.protocol.RegisterUserResponse;

import org.springframework.web.client.RestTemplate;

/** Links the signed-in user to the receiver. */
public final class RegisterUserClient extends RestRequestHandler<RegisterUserRequest, RegisterUserResponse> {
    @Override
    public void handle(RegisterUserRequest request, ResponseCallback<RegisterUserResponse> callback, RestTemplate template) {
        // Receiver id and access token both go into the URL; the request is also posted as the
        // body.
        String url = receiverUsersUrl(request.getReceiverId(), request.getAccessToken());
        callback.onSuccess(template.postForObject(url, request, RegisterUserResponse.class));
    }
}
