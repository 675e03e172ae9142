/*
 * Resolves a sighting's payload for a receiver without an access token. The service id chooses
 * between the gen4 and the plain resolve url, and the decoded response is returned with the
 * sighting attached.
 */
package com.drasano.gimbalproximity.core.service.handler;

import com.drasano.gimbalproximity.ResponseCallback;
import com.drasano.gimbalproximity.core.ble.ServiceTypes;
import com.drasano.gimbalproximity.core.service.protocol.ResolveTransmittersRequest;
import com.drasano.gimbalproximity.core.service.protocol.ResolveTransmittersResponse;

import org.springframework.web.client.RestTemplate;

public final class ResolveTransmittersHandler extends RestRequestHandler<ResolveTransmittersRequest, ResolveTransmittersResponse>
{

	@Override
	public void handle(ResolveTransmittersRequest request, ResponseCallback<ResolveTransmittersResponse> responseCallback,
			RestTemplate template)
	{
		// The sighting and its service id must be non-null here; otherwise equals throws, and
		// execute reports it as an unknown-type error.
		String url;
		// Sightings with the FEFD service id are resolved through the gen4 endpoint
		if(request.getSighting().getServiceId().equals(ServiceTypes.BEACON))
		{
			url = resolveGen4Url(request.getPayload(), request.getReceiverUuid());
		}
		else
		{
			// Any other service id puts the whole payload into the path, while the gen4 url keeps
			// only a slice of it.
			url = resolveUrl(request.getPayload(), request.getReceiverUuid());	
		}

		ResolveTransmittersResponse result = template.getForObject(url, ResolveTransmittersResponse.class);
		result.setSighting(request.getSighting());
		responseCallback.onSuccess(result);
	}
}
