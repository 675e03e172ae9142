/*
 * Base for daily jobs: the task name comes from jobName(), and the next run is due one interval
 * after the last run time that BackoffTask reports. The interval is one day unless a subclass
 * overrides getInterval().
 */
package com.ralrelix.android.scheduling;

import android.text.format.DateUtils;

import com.ralrelix.android.util.Clock;
import com.drasano.gimbalproximity.util.storage.prefs.PreferenceStore;

/** A BackoffTask named by jobName() that runs once per interval (a day unless overridden). */
public abstract class BaseBackoffTask extends BackoffTask {

    public BaseBackoffTask(PreferenceStore preferences, Clock clock) {
        super(preferences, clock, null);
    }

    public abstract String jobName();

    @Override
    public String getTaskName() {
        return jobName();
    }

    @Override
    protected long getInterval() {
        return DateUtils.DAY_IN_MILLIS;
    }

    @Override
    protected long getScheduledTime() {
        // With the one-day interval, a task last run at 1,000 ms is next due at 86,401,000 ms.
        return getLastRunTime() + getInterval();
    }
}
