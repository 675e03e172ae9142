package com.drasano.gimbalproximity.core.visit;

import com.ralrelix.android.scheduling.BackoffTask;
import com.ralrelix.android.util.Clock;
import com.drasano.gimbalproximity.util.storage.prefs.PreferenceStore;

/**
 * Ends visits whose transmitter is no longer seen: while visits are open it runs every
 * CHECK_MILLIS; a new visit wakes it.
 */
public class VisitJob extends BackoffTask implements NewVisitListener {
    static final long CHECK_MILLIS = 1000L;

    private final JobScheduler scheduler;

    public VisitJob(PreferenceStore preferences, Clock clock, JobScheduler scheduler, String name) {
        super(preferences, clock, name);
        this.scheduler = scheduler;
    }

    @Override
    protected long getInterval() {
        return CHECK_MILLIS;
    }

    @Override
    protected long getScheduledTime() {
        return scheduler.hasActiveVisits() ? getLastRunTime() + getInterval() : Long.MAX_VALUE >>> 1;
    }

    @Override
    public void execute() {
        scheduler.checkDepartures();
    }

    @Override
    public void onNewVisit() {
        notifyListener();
    }
}
