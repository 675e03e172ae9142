package com.zalsavo.faar.core.backend;

import com.drasano.gimbalproximity.core.storage.prefs.ProximityStore;
import com.ralrelix.android.scheduling.BaseBackoffTask;
import com.ralrelix.android.util.Clock;
import com.zalsavo.faar.service.http.HttpEventSink;

/**
 * Once a day, brings the rules the backend publishes up to date.
 */
public class BackendSyncJob extends BaseBackoffTask {
    private final HttpEventSink backend;

    public BackendSyncJob(ProximityStore store, Clock clock, HttpEventSink backend) {
        super(store, clock);
        this.backend = backend;
    }

    @Override
    public final void execute() {
        backend.updateRules();
    }

    @Override
    public final String jobName() {
        return "BackendSyncJob";
    }
}
