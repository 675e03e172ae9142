/*
 * Serves every ConfigurationApi call through one lazily created instance that owns a single
 * RestTemplate. Each method builds a new handler object and passes it the request, the caller's
 * callback and the shared template, so no handler object outlives its call. Calls that need
 * credentials read them from ProximityManager at call time. The configuration methods first wrap
 * their plain string arguments in request objects.
 */
package com.drasano.gimbalproximity.core.service.api;

import com.ralrelix.android.converter.JsonHttpMessageConverter;
import com.drasano.gimbalproximity.ResponseCallback;
import com.drasano.gimbalproximity.common.json.mapper.ProximityMappers;
import com.drasano.gimbalproximity.core.proximity.ProximityManager;
import com.drasano.gimbalproximity.core.service.handler.AuthTokenHandler;
import com.drasano.gimbalproximity.core.service.handler.DeleteSessionDataClient;
import com.drasano.gimbalproximity.core.service.handler.PostSightingsHandler;
import com.drasano.gimbalproximity.core.service.handler.ProximityConfigurationHandler;
import com.drasano.gimbalproximity.core.service.handler.ProximityConfigurationVersionHandler;
import com.drasano.gimbalproximity.core.service.handler.RegisterClient;
import com.drasano.gimbalproximity.core.service.handler.RegisterUserClient;
import com.drasano.gimbalproximity.core.service.handler.ResolveBySightingHandler;
import com.drasano.gimbalproximity.core.service.handler.ResolveLookaheadHandler;
import com.drasano.gimbalproximity.core.service.handler.ResolveTransmittersHandler;
import com.drasano.gimbalproximity.core.service.protocol.AuthTokenRequest;
import com.drasano.gimbalproximity.core.service.protocol.AuthTokenResponse;
import com.drasano.gimbalproximity.core.service.protocol.DeleteSessionDataRequest;
import com.drasano.gimbalproximity.core.service.protocol.DeleteSessionDataResponse;
import com.drasano.gimbalproximity.core.service.protocol.EmptyResponse;
import com.drasano.gimbalproximity.core.service.protocol.PostSightingsRequest;
import com.drasano.gimbalproximity.core.service.protocol.ProximityConfigurationVersionRequest;
import com.drasano.gimbalproximity.core.service.protocol.ProximityGetConfigurationRequest;
import com.drasano.gimbalproximity.core.service.protocol.ProximityGetConfigurationResponse;
import com.drasano.gimbalproximity.core.service.protocol.ProximityGetConfiguratonVersionResponse;
import com.drasano.gimbalproximity.core.service.protocol.RegisterRequest;
import com.drasano.gimbalproximity.core.service.protocol.RegisterResponse;
import com.drasano.gimbalproximity.core.service.protocol.RegisterUserRequest;
import com.drasano.gimbalproximity.core.service.protocol.RegisterUserResponse;
import com.drasano.gimbalproximity.core.service.protocol.ResolveTransmittersRequest;
import com.drasano.gimbalproximity.core.service.protocol.ResolveTransmittersResponse;
import com.zalsavo.faar.json.JsonMapper;

import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

public final class ProximityApiClient implements ConfigurationApi {

	/**
	 * Volatile so that a thread seeing a non-null value in getInstance also sees the fully
	 * constructed client.
	 */
	private static volatile ConfigurationApi instance = null;

	/**
	 * Built once in the constructor and shared by all handlers; it carries the timeouts and JSON
	 * converter set below.
	 */
	private RestTemplate restTemplate;

	private ProximityApiClient() {

		HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory();

		// Both limits are in milliseconds, so connecting and reading may each take up to 60
		// seconds before the request fails.
		requestFactory.setConnectTimeout(60000);
		requestFactory.setReadTimeout(60000);

		restTemplate = new RestTemplate(requestFactory);

		JsonMapper mappers = ProximityMappers.newMapper();
		// The JSON converter is appended after the template's default converters, so those are
		// tried first when several can handle a body type.
		restTemplate.getMessageConverters().add(new JsonHttpMessageConverter(mappers));
	}

	/**
	 * The unsynchronized null check avoids taking the lock once the instance exists; only early
	 * callers fall through to createInstance.
	 */
	public static ConfigurationApi getInstance() {
		if (instance == null) {
			createInstance();
		}
		return instance;
	}

	/**
	 * Rechecks under the class lock so that threads racing past the first check still create just
	 * one client.
	 */
	private static synchronized void createInstance() {
		if (instance == null) {
			instance = new ProximityApiClient();
		}
	}

	@Override
	public void register(RegisterRequest regRequest, ResponseCallback<RegisterResponse> callback) {
		// Registration, like authentication and user registration, passes no credentials from
		// ProximityManager; the handler gets only the request, callback and template.
		new RegisterClient().execute(regRequest, callback, restTemplate);
	}

	@Override
	public void postSightings(PostSightingsRequest request, ResponseCallback<EmptyResponse> callback) {
		// The receiver id is looked up on each call, so a change to the stored credentials applies
		// to the next post.
		String sightingsReceiverId = ProximityManager.getInstance().getCredentials().getSightingsReceiverId();
		new PostSightingsHandler(sightingsReceiverId).execute(request, callback, restTemplate);
	}

	@Override
	public void authenticate(AuthTokenRequest request, ResponseCallback<AuthTokenResponse> callback) {
		new AuthTokenHandler().execute(request, callback, restTemplate);
	}

	@Override
	public void resolveTransmitterIds(ResolveTransmittersRequest request,
			ResponseCallback<ResolveTransmittersResponse> callback) {
		// Uses the same access token as resolveTransmitterUuids, but a different handler.
		String accessToken = ProximityManager.getInstance().getCredentials().getToken();
		new ResolveBySightingHandler(accessToken).execute(request, callback, restTemplate);
	}


	@Override
	public void resolveTransmitters(ResolveTransmittersRequest request,
			ResponseCallback<ResolveTransmittersResponse> callback) {
		// Unlike the two token-based resolve calls, this one gives its handler no access token.
		new ResolveTransmittersHandler().execute(request, callback, restTemplate);
	}

	@Override
	public void resolveTransmitterUuids(ResolveTransmittersRequest request,
			ResponseCallback<ResolveTransmittersResponse> callback) {
		String accessToken = ProximityManager.getInstance().getCredentials().getToken();
		new ResolveLookaheadHandler(accessToken).execute(request, callback, restTemplate);		
	}

	@Override
	public void registerUser(RegisterUserRequest registerUserRequest,
			ResponseCallback<RegisterUserResponse> callback) {
		new RegisterUserClient().execute(registerUserRequest, callback, restTemplate);
	}

	@Override
	public void getConfigurationVersion(String receiverUUID,
			ResponseCallback<ProximityGetConfiguratonVersionResponse> callback) {
		// The version request carries only the receiver UUID, whereas the configuration request
		// below carries the version as well.
		ProximityConfigurationVersionRequest request = new ProximityConfigurationVersionRequest();
		request.setReceiverUUID(receiverUUID);
		new ProximityConfigurationVersionHandler().execute(request, callback, restTemplate);
		
	}

	@Override
	public void getConfiguration(String version, String receiverUUID,
			ResponseCallback<ProximityGetConfigurationResponse> callback) {
		ProximityGetConfigurationRequest request = new ProximityGetConfigurationRequest();
		request.setReceiverUUID(receiverUUID);
		request.setVersion(version);
		new ProximityConfigurationHandler().execute(request, callback, restTemplate);		
	}

	@Override
	public void deleteSessionData(DeleteSessionDataRequest dataRequest, ResponseCallback<DeleteSessionDataResponse> callback) {
		new DeleteSessionDataClient().execute(dataRequest, callback, restTemplate);		
	}

}
