/*
 * Declares the calls the engine makes to the proximity server, each giving its result to a
 * ResponseCallback instead of returning it. Registration gives a receiver uuid; later calls name
 * that receiver by id or uuid. Register, authenticate, registerUser and deleteSessionData exchange
 * the request and response types in the protocol package.
 */
package com.drasano.gimbalproximity.core.service.api;

import com.drasano.gimbalproximity.ResponseCallback;
import com.drasano.gimbalproximity.core.service.protocol.AuthTokenRequest;
import com.drasano.gimbalproximity.core.service.protocol.AuthTokenResponse;
import com.drasano.gimbalproximity.core.service.protocol.DeleteSessionDataRequest;
import com.drasano.gimbalproximity.core.service.protocol.DeleteSessionDataResponse;
import com.drasano.gimbalproximity.core.service.protocol.EmptyResponse;
import com.drasano.gimbalproximity.core.service.protocol.PostSightingsRequest;
import com.drasano.gimbalproximity.core.service.protocol.ProximityGetConfigurationResponse;
import com.drasano.gimbalproximity.core.service.protocol.ProximityGetConfiguratonVersionResponse;
import com.drasano.gimbalproximity.core.service.protocol.RegisterRequest;
import com.drasano.gimbalproximity.core.service.protocol.RegisterResponse;
import com.drasano.gimbalproximity.core.service.protocol.RegisterUserRequest;
import com.drasano.gimbalproximity.core.service.protocol.RegisterUserResponse;
import com.drasano.gimbalproximity.core.service.protocol.ResolveTransmittersRequest;
import com.drasano.gimbalproximity.core.service.protocol.ResolveTransmittersResponse;

/** The proximity server's REST API; every call answers through its callback. */
public interface ConfigurationApi {
    /**
     * The request carries the app id and secret; the answer carries the new receiver uuid and the
     * OAuth callback URL.
     */
    void register(RegisterRequest request, ResponseCallback<RegisterResponse> callback);

    void registerUser(RegisterUserRequest request, ResponseCallback<RegisterUserResponse> callback);

    void deleteSessionData(DeleteSessionDataRequest request, ResponseCallback<DeleteSessionDataResponse> callback);

    /**
     * Exchanges an OAuth authorization code for access and refresh tokens.
     */
    void authenticate(AuthTokenRequest request, ResponseCallback<AuthTokenResponse> callback);

    /**
     * Answers with EmptyResponse, so success is all the callback learns.
     */
    void postSightings(PostSightingsRequest request, ResponseCallback<EmptyResponse> callback);

    /**
     * The three resolve variants share one request type and one response type and differ only in
     * the call made.
     */
    void resolveTransmitters(ResolveTransmittersRequest request, ResponseCallback<ResolveTransmittersResponse> callback);

    void resolveTransmitterUuids(ResolveTransmittersRequest request, ResponseCallback<ResolveTransmittersResponse> callback);

    void resolveTransmitterIds(ResolveTransmittersRequest request, ResponseCallback<ResolveTransmittersResponse> callback);

    /**
     * Takes the receiver uuid as a plain string rather than a
     * ProximityConfigurationVersionRequest.
     */
    void getConfigurationVersion(String receiverUUID, ResponseCallback<ProximityGetConfiguratonVersionResponse> callback);

    /**
     * Takes version and receiver uuid as separate strings rather than a
     * ProximityGetConfigurationRequest.
     */
    void getConfiguration(String version, String receiverUUID, ResponseCallback<ProximityGetConfigurationResponse> callback);
}
