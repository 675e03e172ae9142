package com.drasano.gimbalproximity.core.service.handler;

import com.drasano.gimbalproximity.ResponseCallback;
import com.drasano.gimbalproximity.core.service.protocol.RegisterRequest;
import com.drasano.gimbalproximity.core.service.protocol.RegisterResponse;

import org.springframework.web.client.RestTemplate;

/** Registers the app as a new receiver: POST receivers with the app's id and secret. */
public final class RegisterClient extends RestRequestHandler<RegisterRequest, RegisterResponse> {
    @Override
    public void handle(RegisterRequest request, ResponseCallback<RegisterResponse> callback, RestTemplate template) {
        callback.onSuccess(template.postForObject(apiUrl("receivers"), request, RegisterResponse.class));
    }
}
