/*
 * Builds, wires and holds one process-wide set of service components, and hands them out through
 * the getters that ContextRequest requires. The first getInstance call runs stepwise preference
 * migrations and creates the instance through the private constructor. It then assembles each
 * component, taking a no-op or local variant when the properties report client-only mode and a
 * REST-backed variant otherwise, and choosing the user service and registry strategy classes by
 * the client mode string. Components are linked by adding listeners to the user service, place
 * monitor, registry strategy and location dispatcher, so the order of construction matters. Later
 * calls return the stored instance, and shutdown unbinds the device-locator connection and
 * suspends and stops location tracking.
 */
package com.zalsavo.faar.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.ralrelix.logging.Logger;
import com.fenrirel.client.local.ClientGeofenceControl;
import com.fenrirel.profiling.ProfilingController;
import com.fenrirel.client.tags.ProfileHolder;
import com.fenrirel.denali.DenaliBridge;
import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.core.UserContextManager;
import com.zalsavo.faar.privacy.PrivacyConsent;
import com.zalsavo.faar.protocol.PlaceBubble;
import com.zalsavo.faar.protocol.UserApplication;
import com.zalsavo.faar.protocol.UserPushDetail;
import com.zalsavo.faar.service.cache.privateapi.ContentCache;
import com.zalsavo.faar.service.client.AbstractClientRegistryStrategy;
import com.zalsavo.faar.service.client.ClientOnlyRegistryStrategy;
import com.zalsavo.faar.service.client.ClientRegistryStrategy;
import com.zalsavo.faar.service.client.GcmTokenStore;
import com.zalsavo.faar.service.client.ServerRegistryStrategy;
import com.zalsavo.faar.service.client.registry.ClientBuilder;
import com.zalsavo.faar.service.client.registry.ClientRegistry;
import com.zalsavo.faar.service.content.ClientOnlyContentService;
import com.zalsavo.faar.service.content.ContentManager;
import com.zalsavo.faar.service.content.ContentServiceImpl;
import com.zalsavo.faar.service.content.GetInstantPushReceiver;
import com.zalsavo.faar.service.content.UserContentStore;
import com.zalsavo.faar.service.events.EventLogWriter;
import com.zalsavo.faar.service.eventlog.NullUserContextBackend;
import com.zalsavo.faar.service.location.LocationController;
import com.zalsavo.faar.service.location.LocationMonitor;
import com.zalsavo.faar.service.location.LocationServiceFacade;
import com.zalsavo.faar.service.location.LocationTracker;
import com.zalsavo.faar.service.location.estimate.LocationEstimator;
import com.zalsavo.faar.service.location.event.ListenerProxy;
import com.zalsavo.faar.service.location.geofence.GeofenceControl;
import com.zalsavo.faar.service.location.geofence.GeofenceController;
import com.zalsavo.faar.service.location.policy.IntervalPolicy;
import com.zalsavo.faar.service.location.sensors.DeviceSensors;
import com.zalsavo.faar.service.location.sensors.LocationSensors;
import com.zalsavo.faar.service.place.BeaconScanner;
import com.zalsavo.faar.service.place.BeaconStore;
import com.zalsavo.faar.service.place.CallbackDispatcher;
import com.zalsavo.faar.service.place.NoOpPlaceDetector;
import com.zalsavo.faar.service.place.PlaceDetector;
import com.zalsavo.faar.service.place.sighting.visit.NoOpVisitMonitor;
import com.zalsavo.faar.service.place.sighting.visit.SightingMonitor;
import com.zalsavo.faar.service.place.sighting.visit.VisitMonitor;
import com.zalsavo.faar.service.place.sighting.visit.VisitStore;
import com.zalsavo.faar.service.place.sighting.visit.VisitTracker;
import com.zalsavo.faar.service.profiling.ClientProfileSyncer;
import com.zalsavo.faar.service.profiling.ProfileMapper;
import com.zalsavo.faar.service.profile.ProfileManagerBase;
import com.zalsavo.faar.service.profile.ProfileUploadService;
import com.zalsavo.faar.service.profiling.ProfileUploader;
import com.zalsavo.faar.service.rules.ProfileBuilder;
import com.zalsavo.faar.service.rules.RulesDownloadController;
import com.zalsavo.faar.service.gcm.GcmSenderIdStore;
import com.zalsavo.faar.service.gcm.GcmRegistrar;
import com.zalsavo.faar.service.gcm.PushPreferences;
import com.zalsavo.faar.service.gcm.PushReceiver;
import com.zalsavo.faar.service.gcm.PushSyncHandler;
import com.zalsavo.faar.service.rest.GzipUploader;
import com.zalsavo.faar.service.rest.JsonConverter;
import com.zalsavo.faar.service.rest.privateapi.HttpClientFactory;
import com.zalsavo.faar.service.rest.privateapi.HttpRestApiClient;
import com.zalsavo.faar.service.rest.privateapi.ObjectRestClient;
import com.zalsavo.faar.service.rest.privateapi.PushDetailRestClient;
import com.zalsavo.faar.service.rest.privateapi.RestApi;
import com.zalsavo.faar.service.rest.privateapi.RestApiClient;
import com.zalsavo.faar.service.rest.privateapi.UserAgentBuilder;
import com.zalsavo.faar.service.http.HttpEventSink;
import com.zalsavo.faar.service.http.NoOpRemoteEventSink;
import com.zalsavo.faar.service.http.RulesHttpFetcher;
import com.zalsavo.faar.service.http.RulesUpdater;
import com.zalsavo.faar.service.sensor.ListenerRegistry;
import com.zalsavo.faar.service.sync.DataSyncManager;
import com.zalsavo.faar.service.sync.SyncPreferences;
import com.zalsavo.faar.service.user.ClientUserManager;
import com.zalsavo.faar.service.user.TimeZoneChangeBroadcastReceiver;
import com.zalsavo.faar.service.user.TimeZoneUpdateThrottle;
import com.zalsavo.faar.service.user.UserService;
import com.zalsavo.faar.service.user.UserApplicationStore;
import com.zalsavo.faar.service.user.UserServiceImpl;
import com.zalsavo.faar.service.user.store.Credentials;
import com.zalsavo.faar.service.user.store.UserAccountStore;
import com.zalsavo.faar.service.user.data.ClientUserDataManager;
import com.zalsavo.faar.service.user.application.ApplicationInfo;
import com.zalsavo.faar.service.user.application.ApplicationRegistry;
import com.zalsavo.faar.service.user.application.InvalidApplications;
import com.zalsavo.faar.service.util.FaarPreferences;
import com.zalsavo.faar.service.util.UserContextProperties;
import com.zalsavo.faar.service.util.url.BaseUrlResolver;
import com.zalsavo.gojira.denali.DenaliServiceConnector;
import com.zalsavo.gojira.profile.BatteryStatus;
import com.zalsavo.gojira.profile.ProfileManager;
import com.zalsavo.gojira.profile.ProfileUpdateListener;
import com.zalsavo.gojira.rules.RulesFileLoader;
import com.zalsavo.gojira.rules.RulesPreferences;
import com.dorrizo.usercontext.connector.ContextRequest;
import com.dorrizo.usercontext.connector.UserContextBackend;
import com.dorrizo.usercontext.connector.UserContextEventLogger;
import com.dorrizo.usercontext.connector.broadcast.ContextBroadcaster;
import com.dorrizo.usercontext.connector.mapping.ContextMapper;
import com.dorrizo.usercontext.core.GatewayFactory;
import com.dorrizo.usercontext.core.activity.ActivityProcessor;
import com.dorrizo.usercontext.core.activity.DefaultActivityProcessor;
import com.dorrizo.usercontext.core.activity.context.provider.ContextProvider;
import com.dorrizo.usercontext.internal.place.PlaceMonitoringFilters;
import com.dorrizo.usercontext.listeners.PlaceEventDispatcher;
import com.dorrizo.usercontext.listeners.PrivatePlaceDispatcher;
import com.dorrizo.usercontext.core.recording.user.UserContextRecorder;
import com.dorrizo.usercontext.request.event.ContextConverter;
import com.dorrizo.usercontext.internal.converters.OrganizationPlaceConverter;
import com.dorrizo.usercontext.request.event.parse.ContextParser;
import com.dorrizo.usercontext.request.event.parse.ContextRequestHandler;

import java.util.List;
import java.util.UUID;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The main service is responsible for configuring and hosting the SDK's
 * components and gives access to them.
 */
public class ServiceCore implements ContextRequest {

    /**
     * Holds the singleton. It stays null until getInstance assigns it, which happens before the
     * components are wired, so the rest of that first call fills the fields through it. The shown
     * code never resets it.
     */
    private static ServiceCore instance;

    /**
     * Used here only to record which package triggered start-up.
     */
    private static final Logger LOG = AppUtils.newLogger(ServiceCore.class.getName());

    // Components
    private ActivityProcessor activityProcessor;
    private PlaceEventDispatcher placeEventDispatcher;
    private PrivatePlaceDispatcher privatePlaceDispatcher;
    private UserContextRecorder userContextRecorder;
    private ContextMapper contextMapper;
    private PrivacyConsent privacyConsent;
    private DataSyncManager dataSyncManager;
    private ContextBroadcaster contextBroadcaster;
    /**
     * Filled near the end of start-up with a GcmSenderIdStore, which is built with the user
     * context manager and so must come after it.
     */
    private PushSyncHandler pushHandler;
    private PushReceiver pushReceiver;
    private ContentCache contentCache;
    private DeviceInfoManager deviceInfoManager;
    private ClientRegistryStrategy registryStrategy;
    private UserService userService;
    private ClientRegistry clientRegistry;
    private LocationMonitor locationMonitor;
    /**
     * Holds either a NoOpPlaceDetector in client-only mode or a PlaceDetector. The geofence
     * control, the context broadcaster and the request handler all receive whichever one is
     * installed.
     */
    private CallbackDispatcher placeMonitor;
    private SightingMonitor visitMonitor;
    private VisitTracker visitTracker;
    private ContentManager contentManager;
    private ProfileUploadService profileManager;
    private ListenerRegistry listenerRegistry;
    /**
     * Fully qualified because a different ListenerRegistry, from the sensor package, is imported
     * and held in listenerRegistry above.
     */
    private com.zalsavo.faar.service.places.ListenerRegistry serviceRegistry;
    private ApplicationInfo userDataManager;
    private LocationTracker locationTracker;
    private GeofenceControl geofenceControl;
    private ProfileHolder tagManager;
    private ProfileBuilder profileBuilder;
    private DenaliBridge deviceLocator;
    private UserContextBackend contextEventSink;
    private HttpEventSink httpEventSink;
    private PlaceMonitoringFilters placeMonitoringFilters;
    private LocationServiceFacade locationServiceFacade;
    private DenaliServiceConnector denaliService;
    private UserContextManager userContextManager;
    /**
     * Not set by the constructor. getInstance copies in the store it used for the migrations, so
     * both refer to one object.
     */
    private UserApplicationStore userApplicationStore;
    private EventLogWriter eventLogWriter;
    private ContextProvider contextProvider;
    /**
     * Always the application context, because getInstance passes context.getApplicationContext(),
     * so the singleton does not keep the caller's own context.
     */
    private final Context appContext;
    /**
     * Read once in the constructor. Every client-only and client-mode decision in getInstance
     * consults it.
     */
    private final UserContextProperties contextProperties;
    /**
     * Built with the client-only flag taken from contextProperties, so it can only be created
     * after that field.
     */
    private final FaarPreferences serviceSettings;
    private final GatewayFactory gatewayFactory;

    /**
     * Obtain the service singleton. This will automatically start the service.
     *
     * @param context the context used to configure the service
     * @return the service singleton
     */
    public static ServiceCore getInstance(Context context) {
        // Everything inside runs on the first call only. Later calls go straight to returning the
        // stored instance with no migration or wiring.
        if (instance == null) {
            new SdkInitializer();
            // Migration progress lives in the private FaarPrefs file under MIGRATION_VERSION. It
            // defaults to 0 on an install that has never migrated.
            final SharedPreferences prefs = context.getSharedPreferences("FaarPrefs", Context.MODE_PRIVATE);
            int version = prefs.getInt("MIGRATION_VERSION", 0);
            final UserApplicationStore userApplicationStore = new UserApplicationStore(context);
            // Loaded once before the loop, so steps 0 and 1 see the same list. Only its first
            // entry is ever consulted.
            final List<UserApplication> apps = userApplicationStore.getApplications();
            // One editor is shared by every step, and each step commits its own writes together
            // with the raised version number.
            final SharedPreferences.Editor editor = prefs.edit();

            // Preference migrations, applied one version at a time
            while (version < 3) {
                // Each case raises version by one and commits it, so the loop applies steps in
                // order until it reaches 3. A stored version of 1 runs only cases 1 and 2, while a
                // stored 3 or more skips the loop. Because each step commits separately, a run
                // stopped midway resumes at the first step not yet recorded.
                switch (version) {
                    case 0:
                        // With no stored application, this step writes nothing but still advances
                        // the version, so it is not attempted again.
                        if (apps != null && apps.size() > 0) {
                            final UserApplication app = apps.get(0);
                            // Copies the first application's location and profile permissions into
                            // the GEOFENCE_PERMISSION and INTEREST_PERMISSION flags.
                            editor.putBoolean("GEOFENCE_PERMISSION", app.isLocationPermission());
                            editor.putBoolean("INTEREST_PERMISSION", app.isProfilePermission());
                            // The sound recognition flag is written only when the boolean stored
                            // under the FaarPrefs key is true. It is never written false here.
                            if (prefs.getBoolean("FaarPrefs", false)) {
                                editor.putBoolean("SOUND_RECOGNITION_PERMISSION", true);
                            }
                        }
                        version++;
                        editor.putInt("MIGRATION_VERSION", version);
                        editor.commit();
                        break;
                    case 1:
                        if (apps != null && apps.size() > 0) {
                            final UserApplication app = apps.get(0);
                            // Acts only on an application that has an id and lacks the
                            // subscription permission. Both flags are turned off, and the
                            // subscription permission is set and saved, so the same application no
                            // longer matches this condition afterwards.
                            if (app.getApplicationId() != null && !app.isSubscriptionPermission()) {
                                editor.putBoolean("GEOFENCE_PERMISSION", false);
                                editor.putBoolean("INTEREST_PERMISSION", false);
                                app.setSubscriptionPermission(true);
                                userApplicationStore.save(app);
                            }
                        }
                        version++;
                        editor.putInt("MIGRATION_VERSION", version);
                        editor.commit();
                        break;
                    case 2:
                        // Step 2 empties the separate ContentTimeTrigger preference file. The
                        // migration editor is used here only to record the new version.
                        final SharedPreferences.Editor timedTriggers = context.getSharedPreferences("com.zalsavo.faar.cache.ContentTimeTrigger", Context.MODE_PRIVATE).edit();
                        timedTriggers.clear();
                        timedTriggers.commit();
                        version++;
                        editor.putInt("MIGRATION_VERSION", version);
                        editor.commit();
                        break;
                    default:
                        break;
                }
            }
            // The constructor supplies appContext, contextProperties, serviceSettings and
            // gatewayFactory, which every later step reads through instance.
            instance = new ServiceCore(context.getApplicationContext());
            instance.userApplicationStore = userApplicationStore;
            // The mode string selects the user service and registry strategy classes. It is
            // checked separately from isClientOnlyMode, which selects the no-op variants.
            final String mode = instance.contextProperties.getClientMode();

            // Service Start-Up
            final Context _context = instance.appContext;

            // Declared without a value, and the if/else below assigns it exactly once.
            final RestApiClient restClient;
            instance.contentCache = new ContentCache(_context);

            // User account store for user management
            final UserAccountStore accountStore = new UserAccountStore(
                    instance.appContext);
            // A fresh random UUID is generated on every start-up and passed to Credentials
            // together with the email domain from the properties.
            final Credentials userCredentials = new Credentials(accountStore, UUID.randomUUID().toString(),
                    instance.contextProperties.getUserCredentialEmailDomain());

            final UserAgentBuilder agentBuilder = new UserAgentBuilder(
                    instance.appContext);

            final BaseUrlResolver urlResolver = new BaseUrlResolver(
                    instance.contextProperties.getBaseServiceUrl());
            // baseUrl is captured before refresh is called, so the factory receives the value
            // returned at this moment.
            final String baseUrl = urlResolver.resolveUrl();
            urlResolver.refresh();
            // Each createClient call on this factory yields a separate DefaultHttpClient for the
            // REST client, the event-log uploader and the rules fetcher. In server mode the
            // factory is also added as a user listener.
            final HttpClientFactory clientFactory = new HttpClientFactory(baseUrl, userCredentials);

            // Configure REST Client
            if (instance.contextProperties.isClientOnlyMode()) {
                // In client-only mode the no-op client stands in, and the later getRestApi calls
                // are still made on it.
                restClient = new NoOpRestApiClient();
            } else {
                DefaultHttpClient client = clientFactory.createClient();
                restClient = new HttpRestApiClient(client, agentBuilder);
            }

            // Endpoint URLs are built from the raw base URL property, not from the resolved
            // baseUrl above.
            final EndpointUrls endpoints = new EndpointUrls(
                    instance.contextProperties.getBaseServiceUrl());

            // User components
            if ("server".equals(mode)) {
                // In server mode the user service is a UserServiceImpl with the REST API, account
                // store, endpoints, credentials and gateway factory.
                instance.userService = new UserServiceImpl(
                        restClient.getRestApi(),
                        accountStore,
                        endpoints,
                        userCredentials,
                        instance.gatewayFactory,
                        new AppUtils(),
                        new TimeZoneUpdateThrottle(instance.gatewayFactory, new AppUtils()));

                // These three registrations give the HTTP client factory, the endpoint URLs and
                // the user-agent builder access to the same user service.
                instance.userService.addUserListener(clientFactory);
                endpoints.setUserService(instance.userService);
                agentBuilder.setUserProcessor(instance.userService);
            } else if ("client".equals(mode)) {
                // In client mode a ClientUserManager is used, with no REST API. For any other mode
                // string, userService stays null at this point.
                instance.userService = new ClientUserManager(new ChannelRegistry(), accountStore, userCredentials);
            }

            final UserContextBackend backend;
            if (instance.contextProperties.isClientOnlyMode()) {
                backend = new NullUserContextBackend();
            } else {
                // Events are written to eventlog.log and uploaded through a gzip uploader that has
                // its own HTTP client and a JSON converter.
                final EventLogWriter logWriter = new EventLogWriter("eventlog.log", _context, new GzipUploader(
                        clientFactory.createClient(), new JsonConverter()), endpoints);
                instance.eventLogWriter = logWriter;
                backend = new UserContextEventLogger(
                        instance.userService,
                        new AppUtils(),
                        logWriter,
                        endpoints,
                        instance.appContext.getPackageName());
            }
            // Stored so that getUserContextBackend and the later components use the same backend
            // chosen above.
            instance.contextEventSink = backend;
            instance.activityProcessor = new DefaultActivityProcessor();
            instance.placeEventDispatcher = new PlaceEventDispatcher();
            instance.privatePlaceDispatcher = new PrivatePlaceDispatcher();
            instance.userContextRecorder = new UserContextRecorder();
            // The places registry takes the private place dispatcher, so that dispatcher must be
            // created first.
            instance.serviceRegistry = new com.zalsavo.faar.service.places.ListenerRegistry(
                    restClient.getRestApi(), endpoints, instance.privatePlaceDispatcher);

            // Place detection
            final RestApi placeApi = restClient.getRestApi();
            final CallbackDispatcher detector;
            if (instance.contextProperties.isClientOnlyMode()) {
                detector = new NoOpPlaceDetector();
            } else {
                final PlaceDetector placeDetector = new PlaceDetector(
                        endpoints,
                        new BeaconScanner(instance.appContext),
                        new BeaconStore(instance.appContext),
                        new LocationEstimator(),
                        new ObjectRestClient<PlaceBubble>(placeApi),
                        instance.contentCache,
                        new AppUtils());
                detector = placeDetector;
                // Only the real detector is added as a user listener. The no-op variant is not
                // registered.
                instance.userService.addUserListener(placeDetector);
            }
            instance.placeMonitor = detector;

            // client management components
            final GcmTokenStore tokenStore = new GcmTokenStore(instance.appContext);
            final AbstractClientRegistryStrategy clientStrategy;
            if ("client".equals(mode)) {
                clientStrategy = new ClientOnlyRegistryStrategy(tokenStore, new ChannelRegistry());
            } else {
                if (!"server".equals(mode)) {
                    // A mode that is neither client nor server throws IllegalArgumentException
                    // here.
                    throw new IllegalArgumentException();
                }
                final ServerRegistryStrategy serverStrategy = new ServerRegistryStrategy(tokenStore,
                        instance.userService, instance.privatePlaceDispatcher, new ChannelRegistry());
                clientStrategy = serverStrategy;
                // The server strategy also follows user changes through the user service, and it
                // shares the private place dispatcher created earlier.
                instance.userService.addUserListener(serverStrategy);
            }
            instance.registryStrategy = clientStrategy;

            // Needs both the place monitor and the registry strategy, so it is built only after
            // both exist. The same handler is passed to the client registry and to the
            // VisitMonitor.
            final ContextRequestHandler requestHandler = new ContextRequestHandler(
                    instance.placeMonitor,
                    instance.registryStrategy,
                    new OrganizationPlaceConverter(),
                    new ContextParser());
            final ContextConverter contextConverter = new ContextConverter();

            // client components
            instance.clientRegistry = new ClientBuilder(
                    instance.appContext,
                    instance.registryStrategy,
                    restClient.getRestApi(),
                    instance.userService,
                    backend,
                    instance.placeEventDispatcher,
                    requestHandler).create(instance.contextProperties.getClientMode());

            // Created before the VisitMonitor, which takes these filters.
            instance.placeMonitoringFilters = new PlaceMonitoringFilters(new OrganizationPlaceConverter());
            // Beacon sightings
            final SightingMonitor visits;
            // Client-only mode gets a NoOpVisitMonitor. Otherwise a VisitMonitor is built over a
            // VisitStore, the backend, the place event dispatcher, the request handler and the
            // filters.
            if (instance.contextProperties.isClientOnlyMode()) {
                visits = new NoOpVisitMonitor();
            } else {
                final VisitMonitor visitMonitor = new VisitMonitor(
                        new VisitStore(instance.appContext),
                        backend,
                        instance.placeEventDispatcher,
                        requestHandler,
                        instance.placeMonitoringFilters);
                visits = visitMonitor;
                instance.userService.addUserListener(visitMonitor);
            }
            // Must be set before the location facade is built, because the facade takes both
            // visitMonitor and placeMonitor.
            instance.visitMonitor = visits;

            // location tracking components
            instance.listenerRegistry = new ListenerRegistry(
                    new DeviceSensors(instance.appContext));
            // Takes the service settings, so it depends on the constructor having built
            // serviceSettings.
            instance.deviceInfoManager = new DeviceInfoManager(
                    instance.appContext, instance.serviceSettings);
            instance.locationServiceFacade = new LocationServiceFacade(
                    instance.appContext,
                    instance.visitMonitor,
                    instance.placeMonitor,
                    instance.listenerRegistry);
            // The tracker is produced by the facade and is also handed the facade itself.
            instance.locationTracker = instance.locationServiceFacade.createSensorController(
                    instance.appContext,
                    instance.locationServiceFacade);

            // The facade is started before the geofence control and the dispatcher listeners below
            // are attached.
            instance.locationServiceFacade.start();

            final GeofenceControl geofenceControl;
            // Client-only mode uses ClientGeofenceControl over the settings and tracker. Otherwise
            // GeofenceController also takes the place monitor, the sensor listener registry and
            // the properties.
            if (instance.contextProperties.isClientOnlyMode()) {
                geofenceControl = new ClientGeofenceControl(
                        instance.serviceSettings,
                        instance.locationTracker);
            } else {
                geofenceControl = new GeofenceController(
                        instance.serviceSettings,
                        instance.locationTracker,
                        instance.placeMonitor,
                        instance.listenerRegistry,
                        instance.contextProperties);
            }
            instance.geofenceControl = geofenceControl;
            // The same geofence control is hooked to three sources: place monitor events, registry
            // strategy events, and the place event dispatcher's location monitor slot.
            instance.placeMonitor.addListener(instance.geofenceControl);
            instance.registryStrategy.addListener(instance.geofenceControl);
            instance.placeEventDispatcher.setLocationMonitor(instance.geofenceControl);

            // The facade's dispatcher feeds both the tracker and a proxy built over the client
            // registry and the visit monitor.
            instance.locationServiceFacade.getDispatcher().addListener(instance.locationTracker);

            final ListenerProxy proxy = new ListenerProxy(instance.clientRegistry, instance.visitMonitor);
            instance.locationServiceFacade.getDispatcher().addListener(proxy);

            // Bubbles
            final LocationSensors locationSensors = instance.locationServiceFacade.getLocationSensors();
            final LocationMonitor monitor = new LocationMonitor(
                    locationSensors,
                    instance.appContext);
            monitor.setEventBackend(backend);
            // The monitor and the detector are linked in both directions only when the installed
            // place monitor is a PlaceDetector. The no-op detector gets no link.
            if (instance.placeMonitor instanceof PlaceDetector) {
                final PlaceDetector placeDetector = (PlaceDetector) instance.placeMonitor;
                placeDetector.setLocationMonitor(monitor);
                monitor.setPlaceDetector(placeDetector);
            }
            // Registered with the facade's sensors only after its event backend and detector link
            // are set.
            locationSensors.register(monitor);
            instance.locationMonitor = monitor;

            // Reads its geofence and place sources from the facade, and also takes the registry
            // strategy and place monitor built earlier.
            final ContextBroadcaster broadcaster = new ContextBroadcaster(
                    instance.locationServiceFacade.getGeofenceSource(),
                    instance.locationServiceFacade.getPlaceSource(),
                    instance.registryStrategy,
                    instance.placeMonitor);
            instance.contextBroadcaster = broadcaster;

            final RestApi userApi = restClient.getRestApi();
            final ApplicationInfo userDataManager;
            // Client-only mode uses ClientUserDataManager. Otherwise an ApplicationRegistry is
            // built over the user service, the application store shared with the migrations, and
            // the REST API, and it is then added as a login listener.
            if (instance.contextProperties.isClientOnlyMode()) {
                userDataManager = new ClientUserDataManager();
            } else {
                final ApplicationRegistry serverUserDataManager = new ApplicationRegistry(
                        instance.userService,
                        instance.userApplicationStore,
                        new InvalidApplications(instance.appContext),
                        userApi,
                        endpoints,
                        instance.contextProvider,
                        instance.activityProcessor,
                        instance.gatewayFactory,
                        new ObjectRestClient<>(userApi));
                userDataManager = serverUserDataManager;
                instance.userService.addLoginListener(serverUserDataManager);
            }
            instance.userDataManager = userDataManager;

            // Context Data
            instance.contextProvider = new ContextProvider(instance.userDataManager);
            // The provider was built from the user data manager and is now registered back on it
            // as its connector listener.
            instance.userDataManager.setConnectorListener(instance.contextProvider);
            // Whichever backend was chosen, it receives the user data manager as its application
            // processor.
            instance.contextEventSink.setUserApplicationProcessor(instance.userDataManager);

            final VisitTracker tracker;
            if (instance.contextProperties.isClientOnlyMode()) {
                // No visit tracker exists in client-only mode, so visitTracker and getVisitTracker
                // stay null there.
                tracker = null;
            } else {
                tracker = new VisitTracker(
                        endpoints,
                        instance.userDataManager,
                        instance.contextProperties,
                        restClient.getRestApi());
                // Only in this branch does the visit monitor receive a tracker.
                instance.visitMonitor.setVisitTracker(tracker);
            }
            instance.visitTracker = tracker;
            instance.contextMapper = new ContextMapper(instance.userDataManager);

            // Device Locator
            instance.denaliService = new DenaliServiceConnector(instance.appContext);
            // Started before the profile manager, the profile uploaders, DenaliBridge and
            // DataSyncManager receive this connector.
            instance.denaliService.startService(instance.appContext);

            // Profiling and Segmentation Management
            final RulesPreferences rulesPreferences = new RulesPreferences(instance.appContext);
            final RulesFileLoader rulesLoader = new RulesFileLoader(
                    instance.appContext,
                    rulesPreferences);
            final BatteryStatus batteryStatus = new BatteryStatus();
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the latest
            // battery intent to the receiver at once.
            instance.appContext.registerReceiver(
                    batteryStatus,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            final ProfileManager profileManager = new ProfileManager(
                    instance.appContext,
                    rulesLoader, instance.denaliService);
            profileManager.setBatteryStatus(batteryStatus);

            // This HTTP client from the factory is the one passed to the rules fetcher.
            final DefaultHttpClient client = clientFactory.createClient();
            final HttpEventSink remoteEventSink;
            if (instance.contextProperties.isClientOnlyMode()) {
                remoteEventSink = new NoOpRemoteEventSink();
            } else {
                remoteEventSink = new RulesUpdater(
                        instance.appContext,
                        rulesLoader,
                        new RulesHttpFetcher(client),
                        endpoints,
                        rulesPreferences);
            }
            instance.httpEventSink = remoteEventSink;
            // Assigned in the branch below, then installed on the profile manager and stored as
            // the service's profileManager.
            final ProfileManagerBase profileUploader;

            final ProfileMapper mapper = new ProfileMapper();
            if (instance.contextProperties.isClientOnlyMode()) {
                profileUploader = new ClientProfileSyncer(
                        mapper,
                        profileManager,
                        instance.denaliService);
            } else {
                profileUploader = new ProfileUploader(
                        restClient.getRestApi(),
                        endpoints,
                        mapper,
                        profileManager,
                        instance.httpEventSink,
                        instance.denaliService,
                        instance.userContextRecorder);
            }
            // The profile manager and the uploader refer to each other: the uploader was
            // constructed with the manager, and the manager receives the uploader here.
            profileManager.setUploader(profileUploader);
            instance.profileManager = profileUploader;
            // The update listener takes the rules loader and the same uploader it is added to.
            instance.profileManager.addListener(new ProfileUpdateListener(rulesLoader, instance.profileManager));

            // Tag Management
            instance.tagManager = new ProfileHolder((byte) 0);

            // Profiling
            final ProfileBuilder builder;
            // Client-only mode uses ProfilingController, which is started at the end of start-up.
            // Otherwise RulesDownloadController also takes the user service.
            if (instance.contextProperties.isClientOnlyMode()) {
                builder = new ProfilingController(instance.serviceSettings, instance.profileManager);
            } else {
                builder = new RulesDownloadController(instance.serviceSettings, instance.profileManager,
                        instance.userService);
            }
            instance.profileBuilder = builder;

            // Content Management
            final RestApi contentApi = restClient.getRestApi();
            final ContentManager contentManager;
            if (instance.contextProperties.isClientOnlyMode()) {
                contentManager = new ClientOnlyContentService();
            } else {
                final ContentServiceImpl serverContentManager = new ContentServiceImpl(
                        instance.profileBuilder,
                        new UserContentStore(instance.appContext),
                        contentApi,
                        endpoints,
                        instance.contextProvider,
                        contextConverter,
                        instance.contextProperties,
                        instance.contextEventSink,
                        instance.userDataManager);
                contentManager = serverContentManager;
                instance.userService.addLoginListener(serverContentManager);
                // Only the server content service supplies a place event listener to the visit
                // monitor. In client-only mode the visit monitor is the no-op variant and gets
                // none.
                instance.visitMonitor.setPlaceEventListener(contentManager.getPlaceEventListener());
            }
            instance.contentManager = contentManager;

            // Registers the instant-push receiver with the content manager chosen above, in both
            // modes.
            new GetInstantPushReceiver(instance.appContext, instance.contentManager).register();

            instance.deviceLocator = new DenaliBridge(instance.denaliService);

            // Push notification related handler components
            final PushDetailRestClient<UserPushDetail> pushDetailClient =
                    new PushDetailRestClient<>(restClient.getRestApi());
            // Built over the device info manager and settings created earlier, plus a push detail
            // client on the same REST API.
            instance.pushReceiver = new PushReceiver(
                    new GcmRegistrar(instance.appContext),
                    new PushPreferences(instance.appContext),
                    instance.serviceSettings,
                    pushDetailClient,
                    endpoints,
                    instance.deviceInfoManager);

            // Handed this instance, which is already assigned, so it can reach the components
            // built so far. It is then added as an application listener and a login listener
            // before it starts.
            final UserContextManager userContextManager = new UserContextManager(instance.appContext, instance);
            instance.userContextManager = userContextManager;
            instance.userDataManager.addApplicationListener(userContextManager);
            instance.userService.addLoginListener(userContextManager);

            // Shares the device locator, content cache and connector with the components built
            // above. Its sync listener is added to the user service.
            instance.dataSyncManager = new DataSyncManager(instance.deviceLocator,
                    new SyncPreferences(instance.appContext), restClient.getRestApi(), endpoints,
                    instance.contentCache, new AppUtils(), instance.denaliService);
            instance.userService.addLoginListener(instance.dataSyncManager.getSyncListener());

            // Started only after its listener registrations and the data sync manager exist.
            userContextManager.start();

            instance.pushHandler = new GcmSenderIdStore(
                    instance.serviceSettings, instance.userContextManager);

            // Each cast matches what client-only mode assigned earlier: geofenceControl was built
            // as ClientGeofenceControl and profileBuilder as ProfilingController.
            if (instance.contextProperties.isClientOnlyMode()) {
                ((ClientGeofenceControl) instance.geofenceControl).start();

                ((ProfilingController) instance.profileBuilder).startProfiling();
            } else {
                // The privacy consent component exists only in server mode. In client-only mode
                // the field stays null, and null is what gets passed to the context provider and
                // returned by getPrivacyConsent.
                instance.privacyConsent = new PrivacyConsent(instance.appContext, instance.contextProperties,
                        instance.userDataManager);
                // The consent's plugins apply the stored choices from the start, not only once the
                // privacy panel shows them.
                instance.privacyConsent.getItems();
            }
            // Runs after the privacy branch, so the provider receives the consent built in server
            // mode, or null in client-only mode.
            instance.contextProvider.initialize(instance.userDataManager, instance.privacyConsent);

            // The receiver holds the user service and is invoked on ACTION_TIMEZONE_CHANGED
            // broadcasts.
            final TimeZoneChangeBroadcastReceiver receiverTimeZone = new TimeZoneChangeBroadcastReceiver(instance.userService);
            instance.appContext.registerReceiver(receiverTimeZone, new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED));

            final String action = instance.contextProperties.getContextServiceAction();

            // setPackage limits resolution to the caller's package, so the configured action
            // starts only a service inside that app.
            final Intent serviceIntent = new Intent(action);
            serviceIntent.setPackage(context.getPackageName());
            context.startService(serviceIntent);

            // Log which application started the service
            LOG.info("Gimbal Service started by " + context.getPackageName());
        }
        // Returns the same object on every call once the first call has completed.
        return instance;
    }

    /**
     * Reachable only from getInstance. It builds contextProperties first because serviceSettings
     * needs its client-only flag, and getInstance fills in all the other fields afterwards.
     */
    private ServiceCore(final Context context) {
        appContext = context;
        contextProperties = new UserContextProperties(context);
        serviceSettings = new FaarPreferences(context, contextProperties.isClientOnlyMode());
        gatewayFactory = new GatewayFactory(context, new AppUtils());
    }

    /**
     * Shutdown the service.
     */
    public final void shutdown() {
        // Steps run in this order: unbind the connector, suspend the tracker, stop the facade,
        // refresh the user context manager. The static instance stays set, so a later getInstance
        // returns this same object without rebuilding it.
        denaliService.unbindService();
        locationTracker.suspend();
        locationServiceFacade.stop();
        userContextManager.refresh();
    }

    @Override
    public final ClientRegistryStrategy getSensorManager() {
        // Returns the registry strategy under the interface's getSensorManager name.
        return registryStrategy;
    }

    /**
     * @return the user service
     */
    @Override
    public final UserService getUserService() {
        return userService;
    }

    /**
     * Obtain the context properties read during service start-up
     *
     * @return the application context properties
     */
    @Override
    public final UserContextProperties getUserContextProperties() {
        return contextProperties;
    }

    /**
     * @return the client registry component
     */
    @Override
    public final ClientRegistry getClientRegistry() {
        return clientRegistry;
    }

    /**
     * @return the location monitor
     */
    @Override
    public final LocationMonitor getLocationMonitor() {
        return locationMonitor;
    }

    /**
     * @return the profile manager
     */
    @Override
    public final ProfileUploadService getProfileManager() {
        return profileManager;
    }

    /**
     * @return the installed place monitor component
     */
    @Override
    public final CallbackDispatcher getCallbackDispatcher() {
        // Returns the NoOpPlaceDetector or PlaceDetector chosen at start-up.
        return placeMonitor;
    }

    /**
     * @return the beacon sighting monitor
     */
    @Override
    public final SightingMonitor getBeaconMonitor() {
        return visitMonitor;
    }

    /**
     * @return the content manager
     */
    @Override
    public final ContentManager getContentManager() {
        return contentManager;
    }

    /**
     * @return the location controller
     */
    @Override
    public final LocationController getLocationController() {
        // Returns the tracker created by the location facade, typed as LocationController.
        return locationTracker;
    }

    /**
     * @return the location event listener
     */
    @Override
    public final GeofenceControl getGeofenceControl() {
        // Callers in client-only mode receive a ClientGeofenceControl here, and others a
        // GeofenceController.
        return geofenceControl;
    }

    /**
     * @return the user data manager
     */
    @Override
    public final ApplicationInfo getApplicationInfo() {
        return userDataManager;
    }

    /**
     * Return the context event transmission handler
     * @return the event sink
     */
    @Override
    public final UserContextBackend getUserContextBackend() {
        return contextEventSink;
    }

    /**
     * @return the tag manager component
     */
    public final ProfileHolder getTagManager() {
        // Returns the ProfileHolder created at start-up with a zero byte argument.
        return tagManager;
    }

    /**
     * @return the profile builder
     */
    @Override
    public final ProfileBuilder getProfileBuilder() {
        return profileBuilder;
    }

    /**
     * Provides access to the device location engine
     *
     * @return the denali client
     */
    @Override
    public final DenaliBridge getDeviceLocator() {
        return deviceLocator;
    }

    @Override
    public final ActivityProcessor getActivityProcessor() {
        return activityProcessor;
    }

    @Override
    public final PlaceEventDispatcher getPlaceEventDispatcher() {
        return placeEventDispatcher;
    }

    @Override
    public final PrivatePlaceDispatcher getPrivatePlaceDispatcher() {
        return privatePlaceDispatcher;
    }

    @Override
    public final ContextMapper getContextMapper() {
        return contextMapper;
    }

    @Override
    public final PrivacyConsent getPrivacyConsent() {
        return privacyConsent;
    }

    @Override
    public final IntervalPolicy getIntervalPolicy() {
        // Not stored on this class, so each call asks the location facade for its policy.
        return locationServiceFacade.getIntervalPolicy();
    }

    @Override
    public final UserContextRecorder getUserContextRecorder() {
        return userContextRecorder;
    }

    @Override
    public final ListenerRegistry getListenerRegistry() {
        // The sensor-side registry built over DeviceSensors, distinct from the places registry
        // returned by getServiceRegistry.
        return listenerRegistry;
    }

    @Override
    public final com.zalsavo.faar.service.places.ListenerRegistry getServiceRegistry() {
        // The places registry built with the REST API and the private place dispatcher.
        return serviceRegistry;
    }

    @Override
    public final DataSyncManager getDataSyncManager() {
        return dataSyncManager;
    }

    public final ContextBroadcaster getContextBroadcaster() {
        return contextBroadcaster;
    }

    @Override
    public final ContextProvider getContextProvider() {
        return contextProvider;
    }

    @Override
    public final PlaceMonitoringFilters getPlaceMonitoringFilters() {
        return placeMonitoringFilters;
    }

    @Override
    public final PushSyncHandler getPushSyncHandler() {
        return pushHandler;
    }

    @Override
    public final PushReceiver getPushReceiver() {
        return pushReceiver;
    }

    @Override
    public final VisitTracker getVisitTracker() {
        // Null in client-only mode, where no VisitTracker is built.
        return visitTracker;
    }

    /**
     * Obtain the content cache component.
     *
     * @return the content cache component
     */
    @Override
    public final ContentCache getContentCache() {
        return contentCache;
    }

    /**
     * Get the device information manager.
     *
     * @return DeviceInfoManager
     */
    @Override
    public final DeviceInfoManager getDeviceInfoManager() {
        return deviceInfoManager;
    }

    /**
     * Get service settings.
     *
     * @return FaarPreferences
     */
    @Override
    public final FaarPreferences getFaarPreferences() {
        return serviceSettings;
    }

    @Override
    public final UserApplicationStore getUserApplicationStore() {
        // Returns the store that the migrations in getInstance used.
        return userApplicationStore;
    }

    @Override
    public final HttpEventSink getHttpEventSink() {
        // Either a RulesUpdater or, in client-only mode, a NoOpRemoteEventSink.
        return httpEventSink;
    }

    /**
     * @return the client event log; null in client-only mode
     */
    @Override
    public final EventLogWriter getEventLogWriter() {
        return eventLogWriter;
    }

    @Override
    public final UserContextManager getUserContextManager() {
        // Returns the manager that was started during getInstance and that shutdown refreshes.
        return userContextManager;
    }
}
