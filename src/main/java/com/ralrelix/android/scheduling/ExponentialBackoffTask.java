package com.ralrelix.android.scheduling;

import com.ralrelix.android.util.Clock;
import com.drasano.gimbalproximity.util.storage.prefs.PreferenceStore;

/**
 * Scheduled time is the last run plus base + step * retry count, never exceeding the failure
 * backoff.
 */
public abstract class ExponentialBackoffTask extends BackoffTask {

	public ExponentialBackoffTask(PreferenceStore preferences, Clock clock, String taskName) {
		super(preferences, clock, taskName);
	}

	@Override
	protected long getScheduledTime() {
		long next = getLastRunTime();
		// With no recorded run, the stored last run time is backdated so that adding the delay
		// yields now + initial delay. Because it is persisted, later calls agree.
		if (next == 0) {
			next = getCurrentTime() + getInitialDelay() - computeDelay();
			setLastRunTime(next);
		}
		next += computeDelay();
		return next;
	}

	protected long getInitialDelay() {
		return computeDelay();
	}

	private long computeDelay() {
		// Requires a listener for the retry count. For example, base 1000, step 500 and 2 retries
		// give 2000 unless the backoff is smaller.
		return Math.min(getBaseDelay() + getStepFactor() * listener.getRetryCount(), getBackoffDelay());
	}

	protected abstract long getBaseDelay();

	protected abstract long getStepFactor();
}
