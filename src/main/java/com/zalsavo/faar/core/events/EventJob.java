/*
 * Daily job that uploads the event log. It also asks for an early run through triggerNow()
 * whenever event content arrives through onEvent.
 */
package com.zalsavo.faar.core.events;

import com.drasano.gimbalproximity.core.storage.prefs.ProximityStore;
import com.ralrelix.android.scheduling.BaseBackoffTask;
import com.ralrelix.android.util.Clock;
import com.zalsavo.faar.protocol.content.EventContent;
import com.zalsavo.faar.service.ServiceLifecycle;
import com.zalsavo.faar.service.content.ContentManager;
import com.zalsavo.faar.service.events.EventLogWriter;

/**
 * Uploads the client event log once a day, and soon after content was delivered (which logs
 * events).
 */
public class EventJob extends BaseBackoffTask implements ServiceLifecycle<EventContent> {
    private final EventLogWriter eventLog;

    public EventJob(ProximityStore store, Clock clock, EventLogWriter eventLog, ContentManager eventNotifier) {
        super(store, clock);
        this.eventLog = eventLog;
    }

    @Override
    public final void onEvent(EventContent content) {
        // The content itself is not used; each arrival only asks for a run.
        triggerNow();
    }

    @Override
    public final void execute() throws Exception {
        // Exceptions from upload are not caught here; they propagate out of execute.
        eventLog.upload();
    }

    @Override
    public final String jobName() {
        return "EventJob";
    }
}
