/*
 * Drives a device's registration with the configuration service and keeps the results in a
 * ProximityStore. register obtains a uuid using the app id and secret. handleAuthCode exchanges an
 * OAuth code for tokens and then registers the user, and deleteSession asks the service to drop
 * session data. Replies return through small callback classes that call the package-private handle
 * methods here. A successful register, or a refresh with a stored uuid, stops and restarts the
 * scan engine so it runs with the new session. registerUser and deleteSession need both a uuid and
 * an access token, so they work only after register and the token exchange.
 */
package com.drasano.gimbalproximity.core.proximity.registration;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ralrelix.android.battery.ResultListener;
import com.ralrelix.proximity.ProximityError;
import com.fenrirel.util.AppUtils;
import com.drasano.gimbalproximity.ResponseCallback;
import com.drasano.gimbalproximity.core.ble.ProximityConfig;
import com.drasano.gimbalproximity.core.config.ProximityConfigurationManager;
import com.drasano.gimbalproximity.core.context.ProximityContext;
import com.drasano.gimbalproximity.core.datamask.ProximityStore;
import com.drasano.gimbalproximity.core.oauth.OAuthClient;
import com.drasano.gimbalproximity.core.oauth.OAuthFailure;
import com.drasano.gimbalproximity.core.service.api.ConfigurationApi;
import com.drasano.gimbalproximity.core.service.protocol.AuthTokenRequest;
import com.drasano.gimbalproximity.core.service.protocol.AuthTokenResponse;
import com.drasano.gimbalproximity.core.service.protocol.DeleteSessionDataRequest;
import com.drasano.gimbalproximity.core.service.protocol.DeleteSessionDataResponse;
import com.drasano.gimbalproximity.core.service.protocol.RegisterRequest;
import com.drasano.gimbalproximity.core.service.protocol.RegisterResponse;
import com.drasano.gimbalproximity.core.service.protocol.RegisterUserRequest;
import com.drasano.gimbalproximity.core.service.protocol.RegisterUserResponse;

public class RegistrationManager implements RegistrationApi, OAuthClient.Listener {

    static final com.ralrelix.logging.TraceLogger logger = AppUtils.newTraceLogger(RegistrationManager.class.getName());
    /**
     * The callback classes in this package share this logger to record error status strings.
     */
    static final com.ralrelix.logging.Logger errorLogger = AppUtils.newLogger(RegistrationManager.class.getName());

    private final ConfigurationApi service;
    private final ProximityStore storage;
    private final ProximityConfig engine;

    public RegistrationManager(ConfigurationApi service, ProximityConfig engine, ProximityStore storage) {
        this.service = service;
        this.storage = storage;
        this.engine = engine;
    }

    @Override
    public final void register(ResponseCallback<Void> callback) {
        // A stored uuid means the device is already registered; no request is sent, and the engine
        // is restarted instead.
        boolean shouldRegister = (storage.getUuid() == null);

        if (shouldRegister) {
            storage.getAppId();
            String appId = storage.getAppId();
            String appSecret = storage.getAppSecret();

            RegisterRequest request = new RegisterRequest();
            request.setAppId(appId);
            request.setAppSecret(appSecret);

            // The wrapper stores the reply through handleRegisterResponse before forwarding
            // success to the caller.
            ResponseCallback<RegisterResponse> registerCallback = new RegisterCallback(this, callback);

            service.register(request, registerCallback);
        } else {
            String.format("Already Registered with uuid:{}", storage.getUuid());

            refreshSession();
            // On this path success is reported synchronously, after the engine restart; the
            // request path reports it asynchronously.
            callback.onSuccess(null);
        }
    }

    public final void registerUser(final ResultListener listener) {
        String uuid = storage.getUuid();
        String token = storage.getAccessToken();

        // The uuid comes from register and the token from handleAuthCode's exchange; if either is
        // missing, no request is made.
        if ((uuid != null) && (token != null)) {
            RegisterUserRequest request = new RegisterUserRequest();
            request.setReceiverId(uuid);
            request.setAccessToken(token);

            ResponseCallback<RegisterUserResponse> callback = new RegisterUserCallback(this, listener);

            service.registerUser(request, callback);
        } else {
            // Missing credentials are reported with the generic unknown-type error's code and
            // message; a null listener hears nothing.
            ProximityError error = ProximityError.PROXIMITY_UNKNOWN_TYPE;
            int code = error.getCode();
            String message = error.getMessage();
            if (listener != null) {
                listener.onFailure(code, message);
            }
        }
    }

    @Override
    public final void deleteSession(final ResultListener listener) {
        String uuid = storage.getUuid();
        String token = storage.getAccessToken();

        // This has the same precondition as registerUser: both the uuid and the access token must
        // already be stored.
        if ((uuid != null) && (token != null)) {
            DeleteSessionDataRequest request = new DeleteSessionDataRequest();
            request.setReceiverId(uuid);
            request.setAccessToken(token);

            ResponseCallback<DeleteSessionDataResponse> callback = new DeleteSessionCallback(this, listener);

            service.deleteSessionData(request, callback);
        } else {
            ProximityError error = ProximityError.PROXIMITY_UNKNOWN_TYPE;
            int code = error.getCode();
            String message = error.getMessage();
            if (listener != null) {
                listener.onFailure(code, message);
            }
        }
    }


    final void storeTokens(AuthTokenResponse response) {
        // Both tokens are overwritten with the exchange's values; the registerUser call that
        // follows depends on the access token set here.
        storage.setAccessToken(response.getAccessToken());
        storage.setRefreshToken(response.getRefreshToken());

        response.getAccessToken();
    }

    final void handleRegisterResponse(RegisterResponse response) {
        // A null reply changes nothing; otherwise, the callback URL saved here later serves as the
        // redirect URI in the token request.
        if (response != null) {
            storage.setUuid(response.getUuid());
            storage.setCallbackUrl(response.getCallbackUrl());

            ProximityConfigurationManager.getInstance();
            // A configuration check is scheduled once a uuid exists.
            ProximityConfigurationManager.scheduleConfigCheck();

            notifySessionReady();
        }
    }

    @Override
    public final void refreshSession() {
        String receiverId = storage.getUuid();
        // Without a uuid there is no session, and the engine is left as it is.
        if (receiverId != null) {
            notifySessionReady();
        }
    }

    final void handleRegisterUserResponse(RegisterUserResponse response) {
        if (response != null) {
            storage.setIdentifier(response.getIdentifier());
        }
    }

    final void handleDeleteSessionResponse(DeleteSessionDataResponse response) {
        if (response != null) {
            // Only a reply that carries a uuid replaces the stored one and broadcasts the
            // delete-session intent inside the app; a reply without one is ignored.
            if (response.getUuid() != null) {
                storage.setUuid(response.getUuid());

                Intent intent = new Intent("com.drasano.gimbalproximity.SHOULD_DELETE_SESSION_DATA");
                LocalBroadcastManager.getInstance(ProximityContext.getInstance().getContext()).sendBroadcast(intent);
            }
        }
    }

    private void notifySessionReady() {
        // restart the engine so it picks up the new session
        engine.stop();
        engine.start();
    }

    @Override
    public final void handleAuthCode(String authCode) {
        // A null code ends with a log line only; nothing is sent and no listener is told.
        if (authCode == null) {
            errorLogger.d("Received null auth code");

            ProximityError error = ProximityError.PROXIMITY_UNKNOWN_AUTH_FAILURE;
            int code = error.getCode();
            String message = error.getMessage();
        } else {
            // This builds an authorization_code grant from the stored app id and secret, plus the
            // callback URL saved at registration.
            AuthTokenRequest request = new AuthTokenRequest();
            request.setCode(authCode);
            request.setClientId(storage.getAppId());
            request.setClientSecret(storage.getAppSecret());
            request.setGrantType("authorization_code");
            request.setRedirectUri(storage.getCallbackUrl());

            RegistrationManager manager = this;

            ResponseCallback<AuthTokenResponse> callback = new ResponseCallback<AuthTokenResponse>() {
                @Override
                public final void onSuccess(AuthTokenResponse response) {
                    manager.storeTokens(response);
                    // The null listener means the user-registration outcome shows only through the
                    // stored identifier.
                    manager.registerUser(null);
                }

                @Override
                public final void onError(int status, String statusString) {
                    // A failed exchange is only logged, and the stored tokens stay as they were.
                    errorLogger.d("handleAuthCallback failure");
                }
            };

            service.authenticate(request, callback);
        }
    }

    @Override
    public final void onFailure(OAuthFailure reason) {
        // OAuth failures are only logged; no state changes.
        errorLogger.d("Listener callback onFailure");

        int code = reason.ordinal();
        String message = reason.toString();
    }
}
