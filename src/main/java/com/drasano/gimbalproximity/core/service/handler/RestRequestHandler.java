/*
 * Base for the REST calls in this package. execute wraps a subclass's handle in a Runnable on the
 * shared executor and converts any thrown exception into an error callback. Static helpers build
 * the endpoint urls: api urls join the configured server root with the api/mbr/v1/ prefix, and
 * oauth urls use the root directly. Subclasses report success themselves by calling onSuccess
 * inside handle.
 */
package com.drasano.gimbalproximity.core.service.handler;

import com.ralrelix.logging.TraceLogger;
import com.ralrelix.proximity.ProximityError;
import com.fenrirel.util.AppUtils;
import com.drasano.gimbalproximity.ResponseCallback;
import com.drasano.gimbalproximity.core.config.ServerConfig;
import com.drasano.gimbalproximity.core.executor.ExecutorFactory;
import com.drasano.gimbalproximity.core.service.protocol.ServerError;
import com.drasano.gimbalproximity.core.service.protocol.parser.ServerErrorParser;
import com.drasano.gimbalproximity.core.sighting.Sighting;

import org.springframework.util.StringUtils;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * T is the request type handed to handle, and V is the response type delivered to the callback.
 */
public abstract class RestRequestHandler<T, V>
{

	/**
	 * Returns at once. The request runs later on the executor from ExecutorFactory.getExecutor, so
	 * callbacks arrive on that executor's thread, not the caller's.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public final void execute(final T input, final ResponseCallback<V> responseCallback, final RestTemplate template)
	{
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				// Anything handle throws becomes an onError call, including runtime errors such
				// as a null body or a bad substring.
				try
				{
					handle(input, responseCallback, template);
				}
				catch (Exception e)
				{

					int errorCode = ProximityError.PROXIMITY_UNKNOWN_TYPE.getCode();
					String errorMessage = "Error is:" + e.getMessage();
					// For 4xx client errors, the response body is parsed so the callback gets the
					// server's own code and reason instead of the unknown-type default.
					if (e instanceof HttpClientErrorException)
					{
						HttpClientErrorException hce = (HttpClientErrorException) e;
						ServerErrorParser serverErrorParser = new ServerErrorParser();
						ServerError parsedServerError = serverErrorParser.parse(hce.getResponseBodyAsString());
						errorCode = parsedServerError.getCode();
						errorMessage = parsedServerError.getReason();
					}

					responseCallback.onError(errorCode, errorMessage);
				}

			}
		};
		ExecutorFactory.getExecutor().execute(runnable);
	}

	public abstract void handle(T input, ResponseCallback<V> responseCallback, RestTemplate template);

	/**
	 * Example: path "receivers/r1/configuration" yields root +
	 * "api/mbr/v1/receivers/r1/configuration". A path starting with '/' would produce a double
	 * slash.
	 */
	protected static String apiUrl(String path)
	{
		return String.format("%s%s%s", baseUrl(), "api/mbr/v1/", path);
	}

	/**
	 * A configured url is used unchanged, so it needs a trailing '/' for the joined paths to form
	 * correctly.
	 */
	private static String baseUrl()
	{
		String url = ServerConfig.getInstance().getServerUrl();
		// Fall back to the default server when no url is set or it still starts with '$'
		if (!StringUtils.hasText(url) || url.startsWith("$"))
		{
			url = "https://api.proximity.example/";
		}
		return url;
	}

	protected static String sightingsUrl(String receiverUuid)
	{
		String url = apiUrl(String.format("%s%s%s", "receivers/", receiverUuid, "/sightings"));
		return url;
	}

	/**
	 * Example: command "token" gives root + "oauth/token", outside the api/mbr/v1 prefix.
	 */
	public static String oauthUrl(String command)
	{
		return String.format("%s%s%s", baseUrl(), "oauth/", command);
	}

	/**
	 * The token is appended as the only query parameter without the text check that
	 * appendAccessToken makes.
	 */
	protected static String receiverUsersUrl(String receiverUuid, String token)
	{
		String url = withAccessToken(String.format("%s%s%s", "receivers/", receiverUuid, "/users"), token);
		return url;
	}

	public static String resolveUrl(String payload, String receiverUuid)
	{
		String url = apiUrl(String.format("%s%s%s%s", "transmitters/resolve/", payload, "/receiver/", receiverUuid));
		return url;
	}

	public static String resolveGen4Url(String payload, String receiverUuid)
	{
		// Only payload characters 2 through 33 go into the path. A payload shorter than 34
		// characters throws, and execute reports that as an unknown-type failure.
		String url = apiUrl(String.format("%s%s%s%s", "transmitters/resolve/gen4/", payload.substring(2, 34), "/receiver/",
				receiverUuid));
		return url;
	}

	public static String lookaheadUrl(Sighting sighting, String accessToken)
	{
		String url = appendAccessToken(apiUrl(String.format("%s%s%s%s", "transmitters/resolve/", sighting.getPayload(),
				"/lookahead/", "24")), accessToken)
				+ String.format("%s%s", "&service_id=", sighting.getServiceId());

		return url;
	}

	/**
	 * Shared by the receiver users url and the cleanup url, which both take the token as their
	 * sole query parameter.
	 */
	private static String withAccessToken(String pathFragment, String token)
	{
		return apiUrl(pathFragment) + "?access_token=" + token;
	}

	/**
	 * Example: payload P, service S and token T give root +
	 * api/mbr/v1/transmitters/resolve/P?access_token=T&service_id=S. service_id comes after the
	 * token, so it joins with '&'.
	 */
	public static String resolveSightingUrl(Sighting sighting, String accessToken)
	{
		String url = appendAccessToken(apiUrl(String.format("%s%s", "transmitters/resolve/", sighting.getPayload())), accessToken)
				+ String.format("%s%s", "&service_id=", sighting.getServiceId());

		return url;
	}

	public static String receiverConfigUrl(String receiverUuid)
	{
		String url = apiUrl(String.format("receivers/%s/configuration", receiverUuid));

		return url;
	}

	public static String receiverConfigVersionUrl(String receiverUuid, String version)
	{
		String url = apiUrl(String.format("receivers/%s/configuration/%s", receiverUuid, version));

		return url;
	}

	/**
	 * Example: receiver r1 and token T give root + api/mbr/v1/receivers/r1/cleanup?access_token=T.
	 */
	protected static String receiverCleanupUrl(String receiverUuid, String token)
	{
		String url = withAccessToken(String.format("%s%s%s", "receivers/", receiverUuid, "/cleanup"), token);
		return url;
	}
	
	/**
	 * Returns null unless both url and token contain non-whitespace text; otherwise the token
	 * becomes the first query parameter.
	 */
	private static String appendAccessToken(String url, String accessToken)
	{
		String ret = null;
		if (StringUtils.hasText(url) && StringUtils.hasText(accessToken))
		{
			ret = String.format("%s?access_token=%s", url, accessToken);
		}
		return ret;
	}

	static final TraceLogger LOG = AppUtils.newTraceLogger(RestRequestHandler.class.getSimpleName());
}
