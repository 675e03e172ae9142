/*
 * Builds the shared collaborators for the user context jobs from the application context and the
 * context request, then decides which jobs the action runner receives. start() registers the full
 * job set only in server mode with a subscribed application, and only the power job outside server
 * mode, while onChanged re-runs the full registration. Every job is built over the same
 * ProximityStore and Clock, so reset() cancels the runner's work, swaps in a fresh location job
 * and clears that store. refresh() and stop() halt the location and battery sources and the
 * current location job.
 */
package com.zalsavo.faar.core;

import android.content.Context;

import com.ralrelix.android.battery.BatteryMonitor;
import com.ralrelix.android.scheduling.ActionRunner;
import com.ralrelix.android.scheduling.BackoffTask;
import com.ralrelix.android.util.Clock;
import com.ralrelix.android.util.LocationUtil;
import com.ralrelix.logging.TraceLogger;
import com.fenrirel.util.AppUtils;
import com.drasano.gimbalproximity.core.storage.prefs.ProximityStore;
import com.zalsavo.faar.core.appstore.ApplicationStoreJob;
import com.zalsavo.faar.core.backend.BackendSyncJob;
import com.zalsavo.faar.core.device.DeviceJob;
import com.zalsavo.faar.core.events.EventJob;
import com.zalsavo.faar.core.jobs.GetUserApplicationsJob;
import com.zalsavo.faar.core.location.LocationJob;
import com.zalsavo.faar.core.power.PowerJob;
import com.zalsavo.faar.core.profile.ProfileJob;
import com.zalsavo.faar.service.user.LoginListener;
import com.zalsavo.faar.service.http.HttpEventSink;
import com.zalsavo.faar.service.user.application.ApplicationInfo;
import com.zalsavo.faar.service.user.application.ApplicationListener;
import com.zalsavo.faar.service.util.UserContextProperties;
import com.dorrizo.usercontext.connector.ContextRequest;

/**
 * Registers the user context jobs when the app is in server mode and user context is enabled;
 * outside server mode only the power job is registered.
 */
public class UserContextManager implements ContextListener, ApplicationListener, LoginListener
{
  private static final TraceLogger logger = AppUtils.newTraceLogger(UserContextManager.class.getName());

  /**
   * Each registration calls getters on this request, so every job receives whatever collaborator
   * the request returns at that moment.
   */
  private final ContextRequest userContext;
  private final ApplicationInfo applicationInfo;
  private final HttpEventSink rulesUpdater;
  private final UserContextProperties contextProperties;
  private final ProximityStore proximityStore;
  private final LocationUtil locationUtil;
  private final Clock timeUtil;
  private final BatteryMonitor batteryMonitor;
  private final ActionRunner actionRunner;
  /**
   * Not final because reset() replaces it; registerActions registers whichever instance is
   * current.
   */
  private LocationJob locationJob;

  /**
   * Any change notification, whatever its argument, re-runs the full registration without the
   * server-mode and subscription checks that start() makes.
   */
  @Override
  public final void onChanged(Object dontCare)
  {
    registerActions();
  }

  public UserContextManager(Context applicationContext, ContextRequest contextRequest) {
    userContext = contextRequest;
    applicationInfo = contextRequest.getApplicationInfo();
    rulesUpdater = contextRequest.getHttpEventSink();
    contextProperties = new UserContextProperties(applicationContext);
    // Backed by private shared preferences under this fixed name; every job is built over this
    // store and reset() clears it.
    proximityStore = new ProximityStore(applicationContext.getSharedPreferences("com.ralrelix", Context.MODE_PRIVATE));
    locationUtil = new LocationUtil(applicationContext);
    timeUtil = new AppUtils();
    batteryMonitor = new BatteryMonitor(applicationContext);
    // The runner is given the same location, store, clock and battery objects that the jobs use.
    actionRunner = new ActionRunner(locationUtil, proximityStore, timeUtil, batteryMonitor);
    // The monitor starts at construction, before any job is registered; refresh() is the method
    // that stops it.
    batteryMonitor.start();
    // Built once here so that registerActions registers an existing instance rather than a new
    // one.
    locationJob = createLocationJob();
  }

  public final void start()
  {
    if (contextProperties.isServerMode()) {
      // In server mode nothing at all is registered unless the application is subscribed.
      if (applicationInfo.isSubscribed()) {
        registerActions();
      }
    } else {
      actionRunner.register(createPowerAction());
    }
  }

  @Override
  public final void reset()
  {
    // Cancelling first means the runner no longer holds the old location job when it is replaced;
    // a later registration then gets the new instance.
    actionRunner.cancelAll();
    locationJob = createLocationJob();
    proximityStore.clear();
  }

  private void registerActions()
  {
    actionRunner.register(new BackendSyncJob(proximityStore, timeUtil, rulesUpdater));
    actionRunner.register(new ApplicationStoreJob(proximityStore, timeUtil, userContext.getUserApplicationStore()));
    actionRunner.register(new ProfileJob(proximityStore, timeUtil, userContext.getProfileManager()));
    actionRunner.register(new GetUserApplicationsJob(proximityStore, timeUtil, userContext.getApplicationInfo(), userContext.getUserApplicationStore()));
    actionRunner.register(new DeviceJob(proximityStore, timeUtil, userContext.getPushReceiver(), userContext.getDeviceInfoManager()));
    EventJob eventJob = new EventJob(proximityStore, timeUtil, userContext.getEventLogWriter(), userContext.getContentManager());
    // the job also listens to the notifier it was built with
    userContext.getContentManager().registerContentListener(eventJob);
    actionRunner.register(eventJob);
    // A new power job is built on each registration, whereas the location job is the stored
    // instance.
    actionRunner.register(createPowerAction());
    actionRunner.register(locationJob);
  }

  public final void refresh()
  {
    // Only the location source and the battery monitor are stopped; registered jobs are not
    // cancelled here.
    locationUtil.stop();
    batteryMonitor.stop();
  }

  private BackoffTask createPowerAction()
  {
    return new PowerJob(proximityStore, timeUtil, batteryMonitor, userContext.getUserContextBackend());
  }

  private LocationJob createLocationJob()
  {
    return new LocationJob(proximityStore, timeUtil, userContext.getLocationController(), userContext.getGeofenceControl(), userContext.getFaarPreferences());
  }

  public final void stop()
  {
    // Stops only the current location job; other registered jobs and the battery monitor keep
    // running.
    if (locationJob != null)
      locationJob.stop();
  }
}
