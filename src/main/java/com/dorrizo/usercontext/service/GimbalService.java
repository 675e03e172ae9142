package com.dorrizo.usercontext.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ralrelix.logging.Logger;
import com.ralrelix.logging.TraceLogger;
import com.fenrirel.services.delegate.DelegateService;
import com.fenrirel.store.DataStore;
import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.privacy.PrivacyConsent;
import com.zalsavo.faar.service.DeviceInfoManager;
import com.zalsavo.faar.service.ServiceCore;
import com.zalsavo.faar.service.cache.privateapi.ContentCache;
import com.zalsavo.faar.service.content.ContentManager;
import com.zalsavo.faar.service.gcm.PushReceiver;
import com.zalsavo.faar.service.gcm.PushSyncHandler;
import com.zalsavo.faar.service.listeners.ListenerRegistry;
import com.zalsavo.faar.service.listeners.clients.ClientRegistry;
import com.zalsavo.faar.service.location.LocationController;
import com.zalsavo.faar.service.location.LocationMonitor;
import com.zalsavo.faar.service.location.geofence.GeofenceControl;
import com.zalsavo.faar.service.location.policy.IntervalPolicy;
import com.zalsavo.faar.service.profiling.ProfileManager;
import com.zalsavo.faar.service.rules.ProfileBuilder;
import com.zalsavo.faar.service.proximity.CallbackDispatcher;
import com.zalsavo.faar.service.proximity.beacon.tracking.BeaconMonitor;
import com.zalsavo.faar.service.proximity.beacon.tracking.VisitTracker;
import com.zalsavo.faar.service.registry.ServiceRegistry;
import com.zalsavo.faar.service.sync.DataSyncManager;
import com.zalsavo.faar.service.user.UserApplicationStore;
import com.zalsavo.faar.service.user.application.ApplicationInfo;
import com.zalsavo.faar.service.util.FaarPreferences;
import com.zalsavo.faar.service.util.UserContextProperties;
import com.dorrizo.usercontext.connector.ContextRequest;
import com.dorrizo.usercontext.connector.UserContextBackend;
import com.dorrizo.usercontext.connector.manager.UserContextManager;
import com.dorrizo.usercontext.connector.ui.ConnectorListeners;
import com.dorrizo.usercontext.impl.core.ContextCoreFactory;
import com.dorrizo.usercontext.internal.core.CoreContext;
import com.dorrizo.usercontext.internal.core.storage.records.RecordStore;
import com.dorrizo.usercontext.internal.place.PlaceMonitoringFilters;
import com.dorrizo.usercontext.internal.places.listeners.PlaceEventListeners;
import com.dorrizo.usercontext.listeners.PrivatePlaceDispatcher;
import com.dorrizo.usercontext.internal.recording.context.UserContextRecorder;

/**
 * Android service that owns the ServiceCore and hands its components to in-process clients through
 * LocalBinder.
 */
public class GimbalService extends Service {
  private static final TraceLogger logger = AppUtils.newTraceLogger(GimbalService.class.getName());
  private static final Logger errorLogger = AppUtils.newLogger(GimbalService.class.getName());

  /**
   * One binder per service instance, so every onBind call returns the same object.
   */
  private final IBinder binder = new LocalBinder();

  private ServiceCore serviceCore;

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Keeps the default result from Service. For current target SDKs that is START_STICKY, so the
    // system may restart the service with a null intent.
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public void onCreate()
  {
    // Any exception during setup is logged and swallowed, so the service still comes up. Fields
    // set after the failing step stay unset.
    try {
      // logger is read but not used
      TraceLogger traceLogger = logger;
      super.onCreate();
      serviceCore = ServiceCore.getInstance(this);
      // Publishes the core through a static field. Subclasses read it right after calling
      // super.onCreate(), so it must be assigned before this method returns.
      AppUtils.contextClient = serviceCore;
      // The context core factory is created only in server mode.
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
    // logger is read but not used
    TraceLogger traceLogger = logger;
    // Shuts the core down before the base class tears the service down.
    serviceCore.shutdown();
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    return binder;
  }

  /**
   * Class used by clients for interacting with the {@link GimbalService}.
   */
  public final class LocalBinder extends Binder implements ContextRequest {
    private GimbalService service;

    public LocalBinder()
    {
      super();
      // Holds the enclosing service explicitly; every getter goes through this reference.
      this.service = GimbalService.this;
    }

    @Override
    public final UserApplicationStore getUserApplicationStore()
    {
      return service.serviceCore.getUserApplicationStore();
    }

    @Override
    public final ListenerRegistry getListenerRegistry()
    {
      return service.serviceCore.getListenerRegistry();
    }

    @Override
    public final ClientRegistry getClientRegistry()
    {
      return service.serviceCore.getClientRegistry();
    }

    @Override
    public final UserContextProperties getUserContextProperties()
    {
      return service.serviceCore.getUserContextProperties();
    }

    @Override
    public final LocationMonitor getLocationMonitor()
    {
      return service.serviceCore.getLocationMonitor();
    }

    @Override
    public final ProfileManager getProfileManager()
    {
      return service.serviceCore.getProfileManager();
    }

    @Override
    public final CallbackDispatcher getCallbackDispatcher()
    {
      return service.serviceCore.getCallbackDispatcher();
    }

    @Override
    public final BeaconMonitor getBeaconMonitor()
    {
      return service.serviceCore.getBeaconMonitor();
    }

    @Override
    public final ContentManager getContentManager()
    {
      return service.serviceCore.getContentManager();
    }

    public final LocationController getLocationService()
    {
      return service.serviceCore.getLocationController();
    }

    @Override
    public final ProfileBuilder getProfileBuilder()
    {
      return service.serviceCore.getProfileBuilder();
    }

    @Override
    public final GeofenceControl getGeofenceControl()
    {
      return service.serviceCore.getGeofenceControl();
    }

    @Override
    public final ApplicationInfo getApplicationInfo()
    {
      return service.serviceCore.getApplicationInfo();
    }

    @Override
    public final UserContextBackend getUserContextBackend()
    {
      return service.serviceCore.getUserContextBackend();
    }

    public final DelegateService getDelegateService()
    {
      return service.serviceCore.getDelegateService();
    }

    @Override
    public final DataStore getDataStore()
    {
      return service.serviceCore.getDataStore();
    }

    @Override
    public final CoreContext getCoreContext()
    {
      return service.serviceCore.getCoreContext();
    }

    @Override
    public final PlaceEventListeners getPlaceEventDispatcher()
    {
      return service.serviceCore.getPlaceEventDispatcher();
    }

    @Override
    public final PrivatePlaceDispatcher getPrivatePlaceDispatcher()
    {
      return service.serviceCore.getPrivatePlaceDispatcher();
    }

    @Override
    public final ConnectorListeners getConnectorListeners()
    {
      return service.serviceCore.getConnectorListeners();
    }

    @Override
    public final PrivacyConsent getPrivacyConsent()
    {
      return service.serviceCore.getPrivacyConsent();
    }

    @Override
    public final IntervalPolicy getIntervalPolicy()
    {
      return service.serviceCore.getIntervalPolicy();
    }

    @Override
    public final UserContextRecorder getUserContextRecorder()
    {
      return service.serviceCore.getUserContextRecorder();
    }

    @Override
    public final ServiceRegistry getServiceRegistry()
    {
      return service.serviceCore.getServiceRegistry();
    }

    @Override
    public final DataSyncManager getDataSyncManager()
    {
      return service.serviceCore.getDataSyncManager();
    }

    public final UserContextManager getUserContextManager()
    {
      return service.serviceCore.getUserContextManager();
    }

    @Override
    public final RecordStore getRecordStore()
    {
      return service.serviceCore.getRecordStore();
    }

    @Override
    public final PlaceMonitoringFilters getPlaceMonitoringFilters()
    {
      return service.serviceCore.getPlaceMonitoringFilters();
    }

    @Override
    public final PushSyncHandler getPushSyncHandler()
    {
      return service.serviceCore.getPushSyncHandler();
    }

    @Override
    public final PushReceiver getPushReceiver()
    {
      return service.serviceCore.getPushReceiver();
    }

    @Override
    public final VisitTracker getVisitTracker()
    {
      return service.serviceCore.getVisitTracker();
    }

    /**
     * Exposed as getPrivateCache but backed by the core's ContentCache.
     */
    public final ContentCache getPrivateCache()
    {
      return service.serviceCore.getContentCache();
    }

    @Override
    public final DeviceInfoManager getDeviceInfoManager()
    {
      return service.serviceCore.getDeviceInfoManager();
    }

    @Override
    public final FaarPreferences getFaarPreferences()
    {
      return service.serviceCore.getFaarPreferences();
    }
  }
}
