package com.drasano.gimbalproximity.core.scheduler;

import com.drasano.gimbalproximity.core.visit.JobScheduler;

/** Gives the visit state machine that visit jobs follow. */
public interface SchedulerProvider {
    JobScheduler getScheduler();
}
