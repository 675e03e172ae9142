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
import com.drasano.gimbalproximity.core.visit2.JobScheduler;
import com.drasano.gimbalproximity.core.visit2.VisitJob;

/**
 * Creates the visit close and sightings jobs and hands them to the Gimbal scheduler.
 */
public class VisitTracker {
  private static final TraceLogger log = AppUtils.newTraceLogger(VisitTracker.class.getName());

  // dependencies
  private final LocationUtil systemInfo;
  private final Clock timer;
  private final BatteryMonitor batteryMonitor;
  private final ProximityStore preferenceStorage;
  private final ActionRunner scanner;
  private final SchedulerProvider schedulerProvider;
  private final SightingFilter sightingFilter;

  private SightingsUploadJob sightingCollector;

  private VisitJob visitCloseJob;

  public VisitTracker(Context context, SchedulerProvider schedulerProvider, SightingFilter sightingFilter) {
    this.schedulerProvider = schedulerProvider;
    this.sightingFilter = sightingFilter;
    systemInfo = new LocationUtil(context);
    timer = new AppUtils();
    batteryMonitor = new BatteryMonitor(context);
    // These private "com.ralrelix" preferences back the scanner and both jobs.
    preferenceStorage = new ProximityStore(context.getSharedPreferences("com.ralrelix", Context.MODE_PRIVATE));
    scanner = new ActionRunner(systemInfo, preferenceStorage, timer, batteryMonitor);
  }

  /**
   * Must run before start() or getSightingCollector(), because until then both jobs are null.
   */
  public final void init() {
    JobScheduler gimbalTracker = schedulerProvider.getScheduler();
    visitCloseJob = new VisitJob(preferenceStorage, timer, gimbalTracker, "gimbalVisitCloseJob");
    // Only the visit close job is registered as a listener. The sightings job is created here but
    // not added to the scheduler.
    gimbalTracker.addListener(visitCloseJob);

    visitCloseJob = (VisitJob) visitCloseJob;
    sightingCollector = new SightingsUploadJob(preferenceStorage, timer, sightingFilter);
  }

  /**
   * Hands each job to the runner, which runs it on its schedule.
   */
  public final void start() {
    scanner.register(visitCloseJob);
    scanner.register(sightingCollector);
  }

  /**
   * Sightings collection job.
   */
  public final SightingsUploadJob getSightingCollector() {
    return sightingCollector;
  }
}
