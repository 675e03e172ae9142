/*
 * Uploads a batch of sightings for one receiver. The receiver id fixed at construction selects the
 * sightings url, the request is posted as the body, and the decoded empty response is handed to
 * the callback. When run through the parent's execute, the call happens on an executor and thrown
 * errors reach onError.
 */
package com.drasano.gimbalproximity.core.service.handler;

import com.drasano.gimbalproximity.ResponseCallback;
import com.drasano.gimbalproximity.core.service.protocol.EmptyResponse;
import com.drasano.gimbalproximity.core.service.protocol.PostSightingsRequest;

import java.util.HashMap;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public final class PostSightingsHandler extends RestRequestHandler<PostSightingsRequest, EmptyResponse>
{
	/**
	 * Only this value builds the url; handle never reads the request's own receiver field.
	 */
	private String receiverUuid;
	private static String CONTENT_ENCODING_HEADER = "Content-Encoding";
	private static String CONTENT_ENCODING_GZIP = "gzip";
	
	@Override
	public void handle(PostSightingsRequest request, ResponseCallback<EmptyResponse> responseCallback, RestTemplate template)
	{
		String url = sightingsUrl(receiverUuid);
		HttpHeaders headers = new HttpHeaders();

		HttpEntity<PostSightingsRequest> requestEntity = new HttpEntity<PostSightingsRequest>(request, headers);

		// No uri variables are passed because the receiver id is already formatted into the url
		// string.
		ResponseEntity<EmptyResponse> entity = template.exchange(url, HttpMethod.POST, requestEntity, EmptyResponse.class,
			    new HashMap<String, String>());
		EmptyResponse result = entity.getBody();
		responseCallback.onSuccess(result);
	}

	public PostSightingsHandler(String receiverUuid)
	{
		this.receiverUuid = receiverUuid;
	}
}
