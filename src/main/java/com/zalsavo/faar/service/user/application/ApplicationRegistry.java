/*
 * Tracks the application registered for the current user, registers it with the server and reports
 * its status. The first entry of the application store is the current application; an empty store
 * yields a blank application with no id, which reads as unregistered. A successful registration
 * saves the reply, sets the SUBSCRIPTION preference to true and notifies listeners and the
 * connector listener. reset empties the store, sets the preference to false and sends the same
 * notices. Status needs a logged-in user first, then a stored id, then subscription permission.
 */
package com.zalsavo.faar.service.user.application;

import com.ralrelix.android.battery.BatteryListener;
import com.ralrelix.logging.Logger;
import com.ralrelix.logging.TraceLogger;
import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.protocol.Application;
import com.zalsavo.faar.protocol.UserApplication;
import com.zalsavo.faar.service.AbstractListStore;
import com.zalsavo.faar.service.EndpointUrls;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.rest.privateapi.ObjectRestClient;
import com.zalsavo.faar.service.rest.privateapi.PushDetailRestClient;
import com.zalsavo.faar.service.rest.privateapi.RestApi;
import com.zalsavo.faar.service.user.LoginListener;
import com.zalsavo.faar.service.user.UserApplicationStore;
import com.zalsavo.faar.service.user.UserService;
import com.zalsavo.faar.service.util.WeakReferenceCollection;
import com.dorrizo.usercontext.converters.application.ApplicationConverter;
import com.dorrizo.usercontext.storage.LocalStorage;
import com.dorrizo.usercontext.storage.settings.SettingsStore;
import com.dorrizo.usercontext.storage.settings.remote.connector.ConnectorListener;
import com.dorrizo.usercontext.protocol.ApplicationCredentials;
import com.dorrizo.usercontext.protocol.ContextConnectorError;

import java.util.Arrays;
import java.util.List;

public final class ApplicationRegistry extends AbstractListStore<UserApplication> implements ApplicationInfo, LoginListener {

    static final TraceLogger logger= AppUtils.newTraceLogger(ApplicationRegistry.class.getName());

    static final Logger errorLogger = AppUtils.newLogger(ApplicationRegistry.class.getName());

    private final UserService userService;
    final UserApplicationStore applicationStore;
    final InvalidApplications invalidApplications;

    private final ObjectRestClient<UserApplication[]> applicationsClient;
    private final EndpointUrls endpoints;
    private final RestApi restApi;

    private final BatteryListeners batteryListeners = new BatteryListeners();
    private final ApplicationListeners applicationListeners = new ApplicationListeners();

    private final LocalStorage localStorage;
    private final
    ApplicationConverter converter;
    /**
     * This can be replaced through setConnectorListener; the registration callback reads the field
     * when it runs, so a listener set after register starts still gets onChange.
     */
    ConnectorListener connectorListener;
    final SettingsStore preferences;

    public ApplicationRegistry(
            UserService userService, UserApplicationStore applicationStore, InvalidApplications invalidApplications,
            RestApi restApi, EndpointUrls endpoints, ConnectorListener connectorListener,

            SettingsStore preferences, LocalStorage localStorage,
            ObjectRestClient<UserApplication[]> applicationsClient) {

        this.restApi = restApi;
        this.endpoints = endpoints;
        this.localStorage = localStorage;
        this.applicationsClient = applicationsClient;
        this.converter = new ApplicationConverter();

        this.userService = userService;
        this.applicationStore = applicationStore;
        this.invalidApplications = invalidApplications;

        this.connectorListener = connectorListener;
        this.preferences = preferences;
    }

    @Override
    public void setConnectorListener(ConnectorListener connectorListener) {
        this.connectorListener = connectorListener;
    }

    @Override
    public boolean isRegistered() {
        return getApplication().getApplicationId() != null;
    }

    private UserApplication getApplication() {
        // When the store is empty this returns a new blank UserApplication rather than null, so
        // callers can read ids directly; its null id marks no registration.
        return applicationStore.getApplications().size() > 0 ? applicationStore.getApplications().get(0) : new UserApplication();
    }

    @Override
    public void register(final ApplicationCredentials credentials, final ServiceCallback<ApplicationCredentials> callback) {
        // Without a logged-in user nothing is sent, and the not-registered error goes to the
        // callback.
        if (userService.isLoggedIn()) {
            Application application = new Application();
            application.setApiKey(credentials.getApiKey());
            application.setFingerprint(credentials.getFingerprint());
            application.setIdentifier(credentials.getPackageName());
            application.setPlatform("android");
            application.setCustomOptIn(credentials.isCustomOptIn());

	        // Credentials the server refused before are rejected here with the same code, 10000,
	        // and no request is made.
	        if (invalidApplications.isInvalid(application)) {
                errorLogger.error("Not processing registration request. Application trying to register with wrong credentials");
                callback.failure(10000, "Bad credentials");
                return;
            }
            PushDetailRestClient<UserApplication> pushDetailRestClient =
                    new PushDetailRestClient<UserApplication>(restApi);
            String url = endpoints.getUrl("application");

            pushDetailRestClient.post(url, application, UserApplication.class, new ServiceCallback<UserApplication>() {
                @Override
                public void success(UserApplication response) {
                    String.format("Application with package name: %s sucessfully registered with UserContext", credentials.getPackageName());
                    // The reply is stored before the caller's success callback runs, so with an
                    // empty store beforehand isRegistered is already true there. The inherited
                    // list and the listeners are updated afterwards.
                    applicationStore.add(response);
                    callback.success(credentials);
                    add(response);
                    notifyBatteryListeners();
                    // The flag set here is set back to false by reset.
                    preferences.put("SUBSCRIPTION", Boolean.valueOf(true));
                    // The application listeners (UserContextManager's background jobs among them) hear of
                    // it in this process, not only at the next start-up.
                    applicationListeners.notifyListeners();
                    connectorListener.onChange();
                }

                @Override
                public void failure(int errorCode, String errorMessage) {
                    errorLogger.error(errorMessage);
                    // Only code 10000 marks the credentials invalid; after any other failure the
                    // same credentials can be sent again.
                    if (errorCode == 10000){
                        errorLogger.info(String.format("Organization with package %s and %s api-key is added to list of invalid applications", credentials.getPackageName(), credentials.getApiKey()));
                        invalidApplications.add(application);
                    }
                    callback.failure(errorCode, errorMessage);
                }
            });
        } else {
            callback.failure(ContextConnectorError.NOT_REGISTERED_ERROR.getErrorCode(),
                    ContextConnectorError.NOT_REGISTERED_ERROR.getErrorMessage());
        }
    }

    @Override
    public boolean isSubscribed() {
        // An unregistered application is never subscribed, whatever permission a blank entry would
        // carry.
        if (isRegistered()) {
            UserApplication app = applicationStore.getApplications().size() > 0 ? applicationStore.getApplications().get(0) : new UserApplication();
            return (app != null ? app.isSubscriptionPermission() : false);
        }
        return false;
    }

    @Override
    public long getApplicationId() {
        UserApplication app = getApplication();
        // This throws instead of returning a sentinel when no id is stored, so isRegistered should
        // be checked before calling; the stored Long is unboxed on return.
        if (app.getApplicationId() == null) {
            throw new IllegalStateException("No organization yet");
        } else {
            return app.getApplicationId();
        }
    }

    @Override
    public long getOrganizationId() {
        UserApplication app = getApplication();
        if (app.getOrganizationId() == null) {
            throw new IllegalStateException("No organization yet");
        } else {
            return app.getOrganizationId();
        }
    }

    @Override
    public ApplicationStatus getStatus() {
        // The checks run in order, and the first that fails decides the status. For example,
        // logged in with an id stored but permission false gives DISABLED; not logged in gives
        // USER_DOES_NOT_EXIST whatever the store holds.
        ApplicationStatus status = ApplicationStatus.ENABLED;
        if (!userService.isLoggedIn()) {
            status = ApplicationStatus.USER_DOES_NOT_EXIST;
        } else if (!isRegistered()) {
            status = ApplicationStatus.USER_NOT_REGISTERED;
        } else if (!isSubscribed()) {
            status = ApplicationStatus.DISABLED;
        }
        return status;
    }



    @Override
    public void reset() {
        applicationStore.clear();
        applicationListeners.notifyListeners();
        preferences.put("SUBSCRIPTION", Boolean.valueOf(false));
        connectorListener.onChange();
    }

    @Override
    public void fetchApplications(final ServiceCallback<List<UserApplication>> callback) {
        // The fetched applications go only to the caller and nothing is stored. Arrays.asList
        // gives a fixed-size list backed by the reply array.
        applicationsClient.get(endpoints.getUrl("application"), UserApplication[].class,
            new ServiceCallback<UserApplication[]>() {
                @Override
                public void success(UserApplication[] result) {
                    callback.success(Arrays.asList(result));
                }

                @Override
                public void failure(int errorCode, String errorMessage) {
                    callback.failure(errorCode, errorMessage);
                }
            });
    }


    @Override
    public void addApplicationListener(ApplicationListener listener) {
        applicationListeners.add(listener);
    }

    @Override
    public void shutdown() {
        localStorage.clear();
    }

    protected void notifyBatteryListeners() {
        batteryListeners.notifyListeners();
    }

    /**
     * notifyListeners calls each listener's onChanged with null. A failure is logged with the
     * listener's class name and does not stop the remaining listeners.
     */
    public final class ApplicationListeners extends WeakReferenceCollection<ApplicationListener> {
        protected ApplicationListeners() {
        }

        final void notifyListeners() {
            for (ApplicationListener listener : this) {
                try {
                    listener.onChanged(null);
                } catch (Exception e) {
                    errorLogger.error("Listener failed: {}", listener.getClass().getSimpleName(), e);
                }
            }
        }
    }

    public final class BatteryListeners extends WeakReferenceCollection<BatteryListener> {
        protected BatteryListeners() {
        }

        final void notifyListeners() {
            // walks the listeners without calling them
            for (Object listener : this) {
            }
        }
    }
}
