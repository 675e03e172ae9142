/*
 * Hosts the user-context core as an Android service. onCreate obtains a ServiceCore from
 * ServiceCore.getInstance(this) and publishes it in the static AppUtils.contextClient for code
 * that does not bind. In server mode it also initializes ContextCoreFactory with this service.
 * Binding clients get a LocalBinder that implements ContextRequest by forwarding each getter to
 * the core held by the enclosing instance, reading the field on every call. onDestroy shuts that
 * core down before the base teardown, and subclasses such as UserContextService rely on
 * super.onCreate having published the core before they read it.
 */
package com.dorrizo.usercontext.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ralrelix.logging.Logger;
import com.ralrelix.logging.TraceLogger;
import com.fenrirel.denali.DenaliBridge;
import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.core.UserContextManager;
import com.zalsavo.faar.privacy.PrivacyConsent;
import com.zalsavo.faar.service.DeviceInfoManager;
import com.zalsavo.faar.service.ServiceCore;
import com.zalsavo.faar.service.cache.privateapi.ContentCache;
import com.zalsavo.faar.service.client.ClientRegistryStrategy;
import com.zalsavo.faar.service.client.registry.ClientRegistry;
import com.zalsavo.faar.service.content.ContentManager;
import com.zalsavo.faar.service.events.EventLogWriter;
import com.zalsavo.faar.service.gcm.PushReceiver;
import com.zalsavo.faar.service.gcm.PushSyncHandler;
import com.zalsavo.faar.service.http.HttpEventSink;
import com.zalsavo.faar.service.location.LocationController;
import com.zalsavo.faar.service.location.LocationMonitor;
import com.zalsavo.faar.service.location.geofence.GeofenceControl;
import com.zalsavo.faar.service.location.policy.IntervalPolicy;
import com.zalsavo.faar.service.place.CallbackDispatcher;
import com.zalsavo.faar.service.place.sighting.visit.SightingMonitor;
import com.zalsavo.faar.service.place.sighting.visit.VisitTracker;
import com.zalsavo.faar.service.profile.ProfileUploadService;
import com.zalsavo.faar.service.rules.ProfileBuilder;
import com.zalsavo.faar.service.sensor.ListenerRegistry;
import com.zalsavo.faar.service.sync.DataSyncManager;
import com.zalsavo.faar.service.user.UserApplicationStore;
import com.zalsavo.faar.service.user.UserService;
import com.zalsavo.faar.service.user.application.ApplicationInfo;
import com.zalsavo.faar.service.util.FaarPreferences;
import com.zalsavo.faar.service.util.UserContextProperties;
import com.dorrizo.usercontext.connector.ContextRequest;
import com.dorrizo.usercontext.connector.UserContextBackend;
import com.dorrizo.usercontext.connector.mapping.ContextMapper;
import com.dorrizo.usercontext.core.activity.ActivityProcessor;
import com.dorrizo.usercontext.core.activity.context.provider.ContextProvider;
import com.dorrizo.usercontext.core.recording.user.UserContextRecorder;
import com.dorrizo.usercontext.impl.core.ContextCoreFactory;
import com.dorrizo.usercontext.internal.place.PlaceMonitoringFilters;
import com.dorrizo.usercontext.listeners.PlaceEventDispatcher;
import com.dorrizo.usercontext.listeners.PrivatePlaceDispatcher;

public class GimbalService extends Service {
  private static final TraceLogger logger = AppUtils.newTraceLogger(GimbalService.class.getName());
  /**
   * Receives the exceptions that onCreate catches; they are logged here rather than rethrown to
   * the system.
   */
  private static final Logger errorLogger = AppUtils.newLogger(GimbalService.class.getName());

  /**
   * One binder per service instance, so every onBind call that hands one out returns the same
   * object.
   */
  private final IBinder binder = new LocalBinder();

  /**
   * Null until onCreate gets past ServiceCore.getInstance, and stays null if that call or
   * super.onCreate throws; onBind and onDestroy both test it for that reason.
   */
  private ServiceCore serviceCore;

  /**
   * Adds nothing to the base behaviour: the returned value is the base Service's restart mode,
   * which tells Android whether to recreate the service after killing it. UserContextService
   * overrides this and reaches it through super.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public void onCreate()
  {
    // Any exception during setup is logged and swallowed, so the service still comes up. Fields
    // set after the failing step stay unset; without a core, onBind hands out no binder.
    try {
      super.onCreate();
      // The core is built around this service as its Context, and it is the single object every
      // LocalBinder getter reads from.
      serviceCore = ServiceCore.getInstance(this);
      // Published before the server-mode check, so a failure in that check or in
      // ContextCoreFactory still leaves the core visible to subclasses and other code that read
      // AppUtils.contextClient instead of binding.
      AppUtils.contextClient = serviceCore;
      // Server mode is read from the core's own UserContextProperties; only then is
      // ContextCoreFactory.getInstance called with this service, and its return value is dropped,
      // so the call matters only for what it sets up.
      if (serviceCore.getUserContextProperties().isServerMode()) {
        ContextCoreFactory.getInstance(this);
      }
    }
    catch (Exception error) {
      errorLogger.error("FAILED to onCreate()", error);
    }
  }

  @Override
  public void onDestroy()
  {
    // Shuts the core down before the base class tears the service down; there is none when
    // onCreate failed.
    if (serviceCore != null) {
      serviceCore.shutdown();
    }
    // Runs whether or not a core exists, so the base class teardown happens even after a failed
    // onCreate.
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    // Without a core (onCreate failed) there is nothing the binder's getters could hand out.
    return serviceCore != null ? binder : null;
  }

  /**
   * Class used by clients for interacting with the {@link GimbalService}.
   */
  public final class LocalBinder extends Binder implements ContextRequest {
    /**
     * Captures the enclosing service at construction; the getters dereference service.serviceCore
     * on each call instead of caching the core, so they follow whatever onCreate stored.
     */
    private GimbalService service;

    /**
     * Runs once per service, from the binder field initializer, before onCreate; serviceCore is
     * still null at that point, which is why it is not read here.
     */
    public LocalBinder()
    {
      super();
      this.service = GimbalService.this;
    }

    /**
     * Every getter from here down has the same shape: it forwards to the core getter of the same
     * name and returns its result unchanged, so a getter called while serviceCore is null throws
     * NullPointerException; onBind prevents that by returning no binder in that case.
     */
    @Override
    public final UserService getUserService()
    {
      return service.serviceCore.getUserService();
    }

    @Override
    public final UserContextProperties getUserContextProperties()
    {
      return service.serviceCore.getUserContextProperties();
    }

    @Override
    public final FaarPreferences getFaarPreferences()
    {
      return service.serviceCore.getFaarPreferences();
    }

    @Override
    public final ApplicationInfo getApplicationInfo()
    {
      return service.serviceCore.getApplicationInfo();
    }

    @Override
    public final UserApplicationStore getUserApplicationStore()
    {
      return service.serviceCore.getUserApplicationStore();
    }

    @Override
    public final LocationController getLocationController()
    {
      return service.serviceCore.getLocationController();
    }

    @Override
    public final ProfileUploadService getProfileManager()
    {
      return service.serviceCore.getProfileManager();
    }

    @Override
    public final ProfileBuilder getProfileBuilder()
    {
      return service.serviceCore.getProfileBuilder();
    }

    @Override
    public final CallbackDispatcher getCallbackDispatcher()
    {
      return service.serviceCore.getCallbackDispatcher();
    }

    @Override
    public final DeviceInfoManager getDeviceInfoManager()
    {
      return service.serviceCore.getDeviceInfoManager();
    }

    @Override
    public final IntervalPolicy getIntervalPolicy()
    {
      return service.serviceCore.getIntervalPolicy();
    }

    @Override
    public final DenaliBridge getDeviceLocator()
    {
      return service.serviceCore.getDeviceLocator();
    }

    @Override
    public final GeofenceControl getGeofenceControl()
    {
      return service.serviceCore.getGeofenceControl();
    }

    @Override
    public final ListenerRegistry getListenerRegistry()
    {
      return service.serviceCore.getListenerRegistry();
    }

    @Override
    public final PushSyncHandler getPushSyncHandler()
    {
      return service.serviceCore.getPushSyncHandler();
    }

    @Override
    public final UserContextBackend getUserContextBackend()
    {
      return service.serviceCore.getUserContextBackend();
    }

    @Override
    public final ContentManager getContentManager()
    {
      return service.serviceCore.getContentManager();
    }

    @Override
    public final ClientRegistryStrategy getSensorManager()
    {
      return service.serviceCore.getSensorManager();
    }

    @Override
    public final DataSyncManager getDataSyncManager()
    {
      return service.serviceCore.getDataSyncManager();
    }

    @Override
    public final ContentCache getContentCache()
    {
      return service.serviceCore.getContentCache();
    }

    @Override
    public final HttpEventSink getHttpEventSink()
    {
      return service.serviceCore.getHttpEventSink();
    }

    @Override
    public final ActivityProcessor getActivityProcessor()
    {
      return service.serviceCore.getActivityProcessor();
    }

    @Override
    public final ContextProvider getContextProvider()
    {
      return service.serviceCore.getContextProvider();
    }

    @Override
    public final ContextMapper getContextMapper()
    {
      return service.serviceCore.getContextMapper();
    }

    @Override
    public final UserContextRecorder getUserContextRecorder()
    {
      return service.serviceCore.getUserContextRecorder();
    }

    @Override
    public final PrivacyConsent getPrivacyConsent()
    {
      return service.serviceCore.getPrivacyConsent();
    }

    @Override
    public final ClientRegistry getClientRegistry()
    {
      return service.serviceCore.getClientRegistry();
    }

    @Override
    public final LocationMonitor getLocationMonitor()
    {
      return service.serviceCore.getLocationMonitor();
    }

    @Override
    public final SightingMonitor getBeaconMonitor()
    {
      return service.serviceCore.getBeaconMonitor();
    }

    @Override
    public final VisitTracker getVisitTracker()
    {
      return service.serviceCore.getVisitTracker();
    }

    @Override
    public final PushReceiver getPushReceiver()
    {
      return service.serviceCore.getPushReceiver();
    }

    @Override
    public final PlaceEventDispatcher getPlaceEventDispatcher()
    {
      return service.serviceCore.getPlaceEventDispatcher();
    }

    @Override
    public final PrivatePlaceDispatcher getPrivatePlaceDispatcher()
    {
      return service.serviceCore.getPrivatePlaceDispatcher();
    }

    @Override
    public final PlaceMonitoringFilters getPlaceMonitoringFilters()
    {
      return service.serviceCore.getPlaceMonitoringFilters();
    }

    @Override
    public final UserContextManager getUserContextManager()
    {
      return service.serviceCore.getUserContextManager();
    }

    @Override
    public final EventLogWriter getEventLogWriter()
    {
      return service.serviceCore.getEventLogWriter();
    }

    /**
     * The return type is written fully qualified because a different ListenerRegistry, from the
     * sensor package, is already imported for getListenerRegistry; the two getters return
     * different types.
     */
    @Override
    public final com.zalsavo.faar.service.places.ListenerRegistry getServiceRegistry()
    {
      return service.serviceCore.getServiceRegistry();
    }
  }
}
