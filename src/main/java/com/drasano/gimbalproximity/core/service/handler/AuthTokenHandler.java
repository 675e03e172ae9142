/*
 * Requests an OAuth token by posting the request object as the body to the oauth token endpoint
 * and passing the decoded AuthTokenResponse straight to the callback.
 */
package com.drasano.gimbalproximity.core.service.handler;

import com.drasano.gimbalproximity.ResponseCallback;
import com.drasano.gimbalproximity.core.service.protocol.AuthTokenRequest;
import com.drasano.gimbalproximity.core.service.protocol.AuthTokenResponse;

import org.springframework.web.client.RestTemplate;

public final class AuthTokenHandler extends RestRequestHandler<AuthTokenRequest, AuthTokenResponse>
{
	@Override
	public void handle(AuthTokenRequest request, ResponseCallback<AuthTokenResponse> responseCallback, RestTemplate template)
	{
		String url = oauthUrl("token");
		// Any HTTP or conversion error is thrown from here, and the parent's execute turns it into
		// an onError call.
		AuthTokenResponse response = template.postForObject(url, request, AuthTokenResponse.class);
		responseCallback.onSuccess(response);
	}
}
