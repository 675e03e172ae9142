/*
 * Carries out user registration, unregistration and time-zone reporting against the REST API,
 * building on the base class's store and listeners. register creates an anonymous user locally,
 * posts it and saves the server's reply. unregister clears local state once the server confirms or
 * returns one of three tolerated errors. updateTimeZone sends the device zone only when it differs
 * from the saved one and the throttle allows it. register and unregister report only through their
 * ServiceCallback, once the request finishes.
 */
package com.zalsavo.faar.service.user;

import com.ralrelix.android.util.TimeProvider;
import com.ralrelix.logging.TraceLogger;
import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.protocol.User;
import com.zalsavo.faar.service.EndpointUrls;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.rest.privateapi.PushDetailRestClient;
import com.zalsavo.faar.service.rest.privateapi.RestApi;
import com.zalsavo.faar.service.rest.privateapi.TimeZoneRestClient;
import com.zalsavo.faar.service.rest.privateapi.UnregisterRestClient;
import com.zalsavo.faar.service.user.store.Credentials;
import com.zalsavo.faar.service.user.store.UserAccountStore;
import com.dorrizo.usercontext.storage.LocalStorage;
import com.dorrizo.usercontext.protocol.ContextConnectorError;

import java.util.ArrayList;
import java.util.List;

public class UserServiceImpl extends AbstractUserService {
    LocalStorage timeZoneSettings;

    private static final TraceLogger log = AppUtils.newTraceLogger(UserServiceImpl.class.getName());

    private List<String> updatedIds = new ArrayList<String>();
    private final RestApi restApi;
    /**
     * This is the same store the base class reads; the request callbacks save to it and clear it.
     */
    final UserAccountStore userStore;
    private final EndpointUrls endpoints;
    private TimeProvider timeProvider;
    private TimeZoneUpdateThrottle timeZoneThrottle;

    public UserServiceImpl(RestApi restApi, UserAccountStore userStore, EndpointUrls endpoints,
                           Credentials credentials, LocalStorage timeZoneSettings,
                           TimeProvider timeProvider, TimeZoneUpdateThrottle throttle) {
        super(userStore, credentials);
        this.restApi = restApi;
        this.userStore = userStore;
        this.endpoints = endpoints;
        this.timeZoneSettings = timeZoneSettings;
        this.timeProvider = timeProvider;
        this.timeZoneThrottle = throttle;
    }

    @Override
    public final void register(final ServiceCallback<User> callback) {
        // A user already stored as anonymous or registered is returned at once, with no request.
        if (!isLoggedIn()) {
            // On a new registration user listeners are notified twice: here with the unsent user,
            // and again on success with the server's reply.
            User user = createAnonymousUser();
            final String password = user.getPassword();
            final String url = endpoints.getUserUrl();
            final ServiceCallback<User> serviceCallback = new ServiceCallback<User>() {
                @Override
                public void success(User user) {
                    notifyUserListeners(user);
                    callback.success(user);
                }

                @Override
                public void failure(int errorCode, String errorMessage) {
                    callback.failure(errorCode, errorMessage);
                }
            };

            new PushDetailRestClient<User>(restApi).post(url, user, User.class, new ServiceCallback<User>() {
                @Override
                public void success(User response) {
                            // The locally generated password is copied onto the reply before
                            // saving, so the stored user keeps the password that was sent,
                            // whatever the reply held.
                            response.setPassword(password);
                            userStore.save(response);
                            serviceCallback.success(response);
                }

                @Override
                public void failure(int errorCode, String errorMessage) {
                    serviceCallback.failure(errorCode, errorMessage);
                }


            });
        } else {
            callback.success(getUser());
        }
    }


    @Override
    public final void unregister(final ServiceCallback<Void> callback) {
        // Without a stored user no request is made, and the not-registered error goes to the
        // callback.
        if (getUser() == null) {
            callback.failure(ContextConnectorError.NOT_REGISTERED_ERROR.getErrorCode(),
                    ContextConnectorError.NOT_REGISTERED_ERROR.getErrorMessage());

        } else {
            new UnregisterRestClient(restApi).execute(endpoints.getUrl(), new ServiceCallback<Void>() {
                @Override
                public void success(Void response) {
                    userStore.clear();
                    notifyLoginListeners();
                    callback.success(null);
                }

                @Override
                public void failure(int code, String message) {
                    // Codes 400, 401 and 404 end like a normal unregister: local state is cleared,
                    // login listeners reset and the caller sees success. Any other code leaves the
                    // store as it was.
                    if (code == 401 || code == 404 || code == 400) {
                        userStore.clear();
                        notifyLoginListeners();
                        callback.success(null);
                    } else {
                        callback.failure(code, message);
                    }
                }
            });
        }
    }

    @Override
    public final void updateTimeZone() {
        final String current = timeZoneSettings.getTimeZoneId();
        final String zoneId = timeProvider.getTimeZone().getID();
        // A null saved id always counts as a change.
        if (current != null && current.equals(zoneId)) {
            // time zone unchanged, nothing to update
        } else {
            // The throttle is only consulted, and so only records an attempt, when the zone
            // differs.
            if (timeZoneThrottle.allowUpdate()) {
                updatedIds.add(zoneId);
                String url = endpoints.getUrl("timezone");
                new TimeZoneRestClient(restApi).execute(url, null, new ServiceCallback<Void>() {
                    @Override
                    public void success(Void response) {
                        logger.info("Updated client time zone successfully");
                        // The zone is saved only on success, so after a failure the next trigger
                        // sees a change again and retries, subject to the throttle.
                        timeZoneSettings.saveTimeZoneId();
                    }

                    @Override
                    public void failure(int code, String message) {
                        logger.error("Failed to update time zone: " + message);
                    }
                });
            }
        }
    }
}
