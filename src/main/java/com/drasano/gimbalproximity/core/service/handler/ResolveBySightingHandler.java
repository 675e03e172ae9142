/*
 * Resolves one sighting into transmitters with a token-bearing GET on the resolve url for its
 * payload and service id. The original sighting is attached to the result before the callback.
 */
package com.drasano.gimbalproximity.core.service.handler;

import com.drasano.gimbalproximity.ResponseCallback;
import com.drasano.gimbalproximity.core.service.protocol.ResolveTransmittersRequest;
import com.drasano.gimbalproximity.core.service.protocol.ResolveTransmittersResponse;

import org.springframework.web.client.RestTemplate;

public final class ResolveBySightingHandler extends SightingRequestHandler
{

	@Override
	public void handleAuthorized(ResolveTransmittersRequest request, ResponseCallback<ResolveTransmittersResponse> responseCallback,
			RestTemplate template)
	{
		String url = resolveSightingUrl(request.getSighting(), accessToken);

		ResolveTransmittersResponse result = template.getForObject(url, ResolveTransmittersResponse.class);
		result.setSighting(request.getSighting());
		responseCallback.onSuccess(result);
	}

	/**
	 * The token goes to the SightingRequestHandler constructor, and handleAuthorized builds its
	 * url from the inherited accessToken.
	 */
	public ResolveBySightingHandler(String token)
	{
		super(token);
	}
}
