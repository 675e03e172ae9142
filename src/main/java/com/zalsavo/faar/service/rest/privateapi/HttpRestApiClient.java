/*
 * Wraps the given Apache client in a Spring RestTemplate that can read and write protocol objects
 * as JSON, and exposes it as a RestApi. The same RestApi object is returned on every getRestApi
 * call.
 */
package com.zalsavo.faar.service.rest.privateapi;

import com.ralrelix.android.converter.JsonHttpMessageConverter;
import com.zalsavo.faar.json.ProtocolMapperFactory;
import com.zalsavo.faar.service.rest.RestClient;

import org.apache.http.impl.client.DefaultHttpClient;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * The server-mode REST client: a RestClient over the given HTTP client, reading and writing the
 * protocol objects as JSON.
 */
public class HttpRestApiClient implements RestApiClient {
    private final RestApi restApi;

    public HttpRestApiClient(DefaultHttpClient client, UserAgentBuilder userAgentBuilder) {
        // Every request goes through the given client, so its connection pool and any interceptors
        // it has apply.
        RestTemplate template = new RestTemplate(new HttpComponentsClientHttpRequestFactory(client));
        // The JSON converter is appended after the defaults, and RestTemplate uses the first
        // converter that accepts a type.
        template.getMessageConverters().add(new JsonHttpMessageConverter(ProtocolMapperFactory.create()));
        restApi = new RestClient(template, userAgentBuilder);
    }

    @Override
    public final RestApi getRestApi() {
        return restApi;
    }
}
