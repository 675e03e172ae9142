/*
 * Resolves a sighting through the lookahead url with a GET that carries the access token and
 * service id. The response is given the request's sighting and passed to onSuccess.
 */
package com.drasano.gimbalproximity.core.service.handler;

import com.drasano.gimbalproximity.ResponseCallback;
import com.drasano.gimbalproximity.core.service.protocol.ResolveTransmittersRequest;
import com.drasano.gimbalproximity.core.service.protocol.ResolveTransmittersResponse;

import org.springframework.web.client.RestTemplate;

public final class ResolveLookaheadHandler extends SightingRequestHandler
{

	public ResolveLookaheadHandler(String token)
	{
		super(token);
	}

	@Override
	public void handleAuthorized(ResolveTransmittersRequest request, ResponseCallback<ResolveTransmittersResponse> responseCallback,
			RestTemplate template)
	{
		// Example: payload P, token T and service S give the api root plus
		// transmitters/resolve/P/lookahead/24?access_token=T&service_id=S.
		String url = lookaheadUrl(request.getSighting(), accessToken);

		ResolveTransmittersResponse result = template.getForObject(url, ResolveTransmittersResponse.class);
		result.setSighting(request.getSighting());
		responseCallback.onSuccess(result);
	}
}
