/*
 * Looks up a receiver's configuration with a GET on its configuration url and passes the decoded
 * body to the callback, stamped with the receiver UUID from the request.
 */
package com.drasano.gimbalproximity.core.service.handler;

import com.drasano.gimbalproximity.ResponseCallback;
import com.drasano.gimbalproximity.core.service.protocol.ProximityConfigurationVersionRequest;
import com.drasano.gimbalproximity.core.service.protocol.ProximityGetConfiguratonVersionResponse;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public final class ProximityConfigurationVersionHandler extends RestRequestHandler<ProximityConfigurationVersionRequest, ProximityGetConfiguratonVersionResponse>
{
	@Override
	public void handle(ProximityConfigurationVersionRequest request, ResponseCallback<ProximityGetConfiguratonVersionResponse> responseCallback, RestTemplate template)
	{
		String _url = receiverConfigUrl(request.getReceiverUUID());
		ResponseEntity<ProximityGetConfiguratonVersionResponse> result = template.getForEntity(_url,
				ProximityGetConfiguratonVersionResponse.class);
		ProximityGetConfiguratonVersionResponse response = result.getBody();
		// If the body is empty, this dereference throws, and execute turns that into onError
		// instead of a success.
		response.setReceiverUUID(request.getReceiverUUID());
		responseCallback.onSuccess(response);
	}
}
