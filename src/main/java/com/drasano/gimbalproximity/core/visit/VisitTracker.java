package com.drasano.gimbalproximity.core.visit;

import android.content.Context;

import com.ralrelix.android.scheduling.c;
import com.ralrelix.android.scheduling.d;
import com.ralrelix.android.battery.BatteryMonitor;
import com.drasano.gimbalproximity.adapter.gimbal.storage.Context2;
import com.drasano.gimbalproximity.core.scheduler.SchedulerProvider;
import com.drasano.gimbalproximity.core.sighting.SightingFilter;
import com.drasano.gimbalproximity.core.sighting.SightingsUploadJob;
import com.drasano.gimbalproximity.core.visit2.JobScheduler;
import com.drasano.gimbalproximity.core.visit2.VisitJob;

/**
 * Creates the visit close and sightings jobs and hands them to the Gimbal scheduler.
 */
public class VisitTracker {
  private static final com.ralrelix.b.a log = com.fenrirel.b.a.a(VisitTracker.class.getName());

  // dependencies
  private final com.ralrelix.android.util.a systemInfo;
  private final com.ralrelix.android.util.d timer;
  private final BatteryMonitor batteryMonitor;
  private final Context2 preferenceStorage;
  private final d scanner;
  private final SchedulerProvider schedulerProvider;
  private final SightingFilter sightingFilter;

  private SightingsUploadJob sightingCollector;

  private VisitJob visitCloseJob;

  public VisitTracker(Context context, SchedulerProvider schedulerProvider, SightingFilter sightingFilter) {
    this.schedulerProvider = schedulerProvider;
    this.sightingFilter = sightingFilter;
    systemInfo = new com.ralrelix.android.util.a(context);
    timer = new com.fenrirel.b.a();
    batteryMonitor = new BatteryMonitor(context);
    // These private "com.ralrelix" preferences back the scanner and both jobs.
    preferenceStorage = new Context2(context.getSharedPreferences("com.ralrelix", Context.MODE_PRIVATE));
    scanner = new d(systemInfo, preferenceStorage, timer, batteryMonitor);
  }

  /**
   * Must run before stop() or getSightingCollector(), because until then both jobs are null.
   */
  public final void start() {
    JobScheduler gimbalTracker = schedulerProvider.getScheduler();
    visitCloseJob = new VisitJob(preferenceStorage, timer, gimbalTracker, "gimbalVisitCloseJob");
    // Only the visit close job is registered as a listener. The sightings job is created here but
    // not added to the scheduler.
    gimbalTracker.addListener(visitCloseJob);

    visitCloseJob = (VisitJob) visitCloseJob;
    sightingCollector = new SightingsUploadJob(preferenceStorage, timer, sightingFilter);
  }

  /**
   * Each job goes to the scanner in its own single-element array.
   */
  public final void stop() {
    scanner.a(new c[]{visitCloseJob});
    scanner.a(new c[]{sightingCollector});
  }

  /**
   * Sightings collection job.
   */
  public final SightingsUploadJob getSightingCollector() {
    return sightingCollector;
  }
}
