package com.drasano.gimbalproximity.core.visit;

import com.ralrelix.scheduler.tasks.PeriodicTask;

/** The visit state machine as its jobs see it: departures to check and visits that open. */
public interface JobScheduler extends PeriodicTask, DepartureIntervalController {
    void addListener(NewVisitListener listener);
}
