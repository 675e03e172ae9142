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

/**
 * User service backed by REST calls; also pushes the device time zone to the server.
 */
public class UserServiceImpl extends AbstractUserService {
    LocalStorage timeZoneSettings;

    private static final TraceLogger logger3= AppUtils.newTraceLogger(UserServiceImpl.class.getName());

    /**
     * Collects every time zone id an update was attempted for, whether or not it succeeded.
     */
    private List<String> updatedIds = new ArrayList<String>();
    private final RestApi restConfig;
    final UserAccountStore userStore2;
    private final EndpointUrls serviceConfig;
    private TimeProvider deviceInfo;
    private TimeZoneUpdateThrottle timeZoneThrottle;

    public UserServiceImpl(RestApi restConfig, UserAccountStore userStore1, EndpointUrls serviceConfig,
                           Credentials credentials, LocalStorage timeZoneSettings,
                           TimeProvider deviceInfo, TimeZoneUpdateThrottle throttle) {
        super(userStore1, credentials);
        this.restConfig = restConfig;
        this.userStore2 = userStore1;
        this.serviceConfig = serviceConfig;
        this.timeZoneSettings = timeZoneSettings;
        this.deviceInfo = deviceInfo;
        this.timeZoneThrottle = throttle;
    }

    @Override
    public final void register(final ServiceCallback<User> callback) {
        // Registration runs only once; a logged-in user is returned to the caller at once without
        // a request.
        if (!isLoggedIn()) {
            User user = createAnonymousUser();
            // The locally generated password is kept so it can be put back on the server response
            // before saving.
            final String password = user.getPassword();
            final String url = serviceConfig.getUserUrl();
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

            new PushDetailRestClient<User>(restConfig).post(url, user, User.class, new ServiceCallback<User>() {
                @Override
                public void success(User response) {
                            response.setPassword(password);
                            userStore2.save(response);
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
        // With no stored user, unregistering reports NOT_REGISTERED and sends no request.
        if (getUser() == null) {
            callback.failure(ContextConnectorError.NOT_REGISTERED_ERROR.getErrorCode(),
                    ContextConnectorError.NOT_REGISTERED_ERROR.getErrorMessage());

        } else {
            new UnregisterRestClient(restConfig).execute(serviceConfig.getUrl(), new ServiceCallback<Void>() {
                @Override
                public void success(Void response) {
                    userStore2.clear();
                    notifyLoginListeners();
                    callback.success(null);
                }

                @Override
                public void failure(int code, String message) {
                    // These codes are handled like a successful unregister: local account cleared,
                    // login listeners reset, caller told success.
                    if (code == 401 || code == 404 || code == 400) {
                        userStore2.clear();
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
        // A null stored id counts as changed, so an update is always attempted.
        final String current = timeZoneSettings.getTimeZoneId();
        final String displayName = deviceInfo.getTimeZone().getID();
        if (current != null && current.equals(displayName)) {
            // time zone unchanged, nothing to update
        } else {
            // Throttled calls are dropped, not queued; the next time zone event or call tries
            // again.
            if (timeZoneThrottle.allowUpdate()) {
                updatedIds.add(displayName);
                String url = serviceConfig.getUrl("timezone");
                new TimeZoneRestClient(restConfig).execute(url, null, new ServiceCallback<Void>() {
                    @Override
                    public void success(Void response) {
                        logger.info("Updated client time zone successfully");
                        // The id is saved only on success, so a failed update is retried on the
                        // next change event.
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
