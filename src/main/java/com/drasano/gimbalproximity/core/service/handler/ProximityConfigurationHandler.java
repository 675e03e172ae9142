/*
 * Fetches one version of a receiver's configuration. The request's receiver UUID and version
 * select the url, a GET reads the body, and the result goes to the callback stamped with the
 * requested version.
 */
package com.drasano.gimbalproximity.core.service.handler;

import com.drasano.gimbalproximity.ResponseCallback;
import com.drasano.gimbalproximity.core.service.protocol.ProximityGetConfigurationRequest;
import com.drasano.gimbalproximity.core.service.protocol.ProximityGetConfigurationResponse;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public final class ProximityConfigurationHandler extends RestRequestHandler<ProximityGetConfigurationRequest, ProximityGetConfigurationResponse> {

    public ProximityConfigurationHandler() {
    }

    @Override
    public void handle(ProximityGetConfigurationRequest request, ResponseCallback<ProximityGetConfigurationResponse> responseCallback, RestTemplate template) {
        // Example: receiver "r1" and version "3" give the server root plus
        // api/mbr/v1/receivers/r1/configuration/3.
        String _url = receiverConfigVersionUrl(request.getReceiverUUID(), request.getVersion());
        ResponseEntity<ProximityGetConfigurationResponse> result = template.getForEntity(_url, ProximityGetConfigurationResponse.class);
        ProximityGetConfigurationResponse response = result.getBody();
        // The requested version is copied onto the response. An empty body makes this line throw,
        // which execute reports as a failure.
        response.setVersion(request.getVersion());

        responseCallback.onSuccess(response);
    }
}
