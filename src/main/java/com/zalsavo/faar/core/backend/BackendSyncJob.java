/*
 * Daily job whose whole work is one call to the rules updater. Its timing comes from
 * BaseBackoffTask: one day after the last run.
 */
package com.zalsavo.faar.core.backend;

import com.drasano.gimbalproximity.core.storage.prefs.ProximityStore;
import com.ralrelix.android.scheduling.BaseBackoffTask;
import com.ralrelix.android.util.Clock;
import com.zalsavo.faar.service.http.HttpEventSink;

/**
 * Once a day, brings the rules the backend publishes up to date.
 */
public class BackendSyncJob extends BaseBackoffTask {
    private final HttpEventSink rulesUpdater;

    public BackendSyncJob(ProximityStore store, Clock clock, HttpEventSink rulesUpdater) {
        super(store, clock);
        this.rulesUpdater = rulesUpdater;
    }

    @Override
    public final void execute() {
        // This execute declares no checked exceptions, so only unchecked ones from updateRules can
        // leave it.
        rulesUpdater.updateRules();
    }

    @Override
    public final String jobName() {
        return "BackendSyncJob";
    }
}
