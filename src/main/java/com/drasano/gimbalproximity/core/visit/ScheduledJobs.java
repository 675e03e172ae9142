package com.drasano.gimbalproximity.core.visit;

import android.content.Context;

import com.ralrelix.android.scheduling.ActionRunner;
import com.ralrelix.android.battery.BatteryMonitor;
import com.ralrelix.android.util.Clock;
import com.ralrelix.android.util.LocationUtil;
import com.ralrelix.logging.TraceLogger;
import com.fenrirel.util.AppUtils;
import com.drasano.gimbalproximity.core.storage.prefs.ProximityStore;
import com.drasano.gimbalproximity.core.scheduler.SchedulerProvider;
import com.drasano.gimbalproximity.core.sighting.SightingFilter;
import com.drasano.gimbalproximity.core.sighting.SightingsUploadJob;

/**
 * Creates the visit close and sightings jobs and hands them to the Gimbal scheduler.
 */
public class ScheduledJobs {
  private static final TraceLogger log = AppUtils.newTraceLogger(ScheduledJobs.class.getName());

  // dependencies
  private final LocationUtil systemInfo;
  private final Clock clock;
  private final BatteryMonitor batteryMonitor;
  private final ProximityStore preferenceStorage;
  private final ActionRunner runner;
  private final SchedulerProvider schedulerProvider;
  private final SightingFilter sightingFilter;

  private SightingsUploadJob sightingCollector;

  private VisitJob visitCloseJob;

  public ScheduledJobs(Context context, SchedulerProvider schedulerProvider, SightingFilter sightingFilter) {
    this.schedulerProvider = schedulerProvider;
    this.sightingFilter = sightingFilter;
    systemInfo = new LocationUtil(context);
    clock = new AppUtils();
    batteryMonitor = new BatteryMonitor(context);
    // These private "com.ralrelix" preferences back the runner and both jobs.
    preferenceStorage = new ProximityStore(context.getSharedPreferences("com.ralrelix", Context.MODE_PRIVATE));
    runner = new ActionRunner(systemInfo, preferenceStorage, clock, batteryMonitor);
  }

  /**
   * Must run before start() or getSightingCollector(), because until then both jobs are null.
   */
  public final void init() {
    JobScheduler visitTracker = schedulerProvider.getScheduler();
    visitCloseJob = new VisitJob(preferenceStorage, clock, visitTracker, "gimbalVisitCloseJob");
    // Only the visit close job is registered as a listener. The sightings job is created here but
    // not added to the scheduler.
    visitTracker.addListener(visitCloseJob);

    sightingCollector = new SightingsUploadJob(preferenceStorage, clock, sightingFilter);
  }

  /**
   * Hands each job to the runner, which runs it on its schedule.
   */
  public final void start() {
    runner.register(visitCloseJob);
    runner.register(sightingCollector);
  }

  /**
   * Sightings collection job.
   */
  public final SightingsUploadJob getSightingCollector() {
    return sightingCollector;
  }
}
