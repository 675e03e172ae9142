package com.ralrelix.android.scheduling;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import android.text.format.DateUtils;

import com.ralrelix.android.util.Clock;
import com.ralrelix.android.util.Task;
import com.drasano.gimbalproximity.util.storage.prefs.PreferenceStore;

/**
 * Run-state (last run time, failure count, run-now flag) is persisted in preferences under keys
 * prefixed with the task name and cached in fields after the first read. Tasks sharing a name
 * share that state.
 */
public abstract class BackoffTask extends Task {
	private static final Logger log = LoggerFactory.getLogger(BackoffTask.class);

	private Clock clock;
	private PreferenceStore preferences;
	private String taskName;
	TaskListener listener;

	// cached copies of the persisted values
	private Long lastRunTime;
	private Integer failureCount;
	private Boolean runNow;

	public final void setListener(TaskListener listener) {
		this.listener = listener;
	}

	public BackoffTask(PreferenceStore preferences, Clock clock, String taskName) {
		this.preferences = preferences;
		this.clock = clock;
		this.taskName = taskName;
	}

	@Override
	public String getTaskName() {
		return taskName != null ? taskName : getClass().getSimpleName();
	}

	/**
	 * Builds keys like "<taskName>_LAST_RUN". Renaming a task loses its persisted run state.
	 */
	private String prefixedKey(String key) {
		return getTaskName() + "_" + key;
	}

	/**
	 * The run-now flag is persisted, so the forced run takes effect even after a restart until
	 * run() clears it.
	 */
	public final synchronized void triggerNow() {
		setRunNow(true);
		notifyListener();
	}

	protected final void notifyListener() {
		// Copied to a local so a concurrent setListener(null) between the check and the call
		// cannot clear it.
		TaskListener listener = this.listener;
		if (listener != null) {
			listener.onUpdate();
		}
	}

	public final synchronized void recordFailure() {
		setFailureCount(getFailureCount() + 1);
		notifyListener();
	}

	public final long getLastRunTime() {
		// A stored value of 0 means the task has never run.
		if (lastRunTime == null) {
			lastRunTime = preferences.getLong(prefixedKey("LAST_RUN"), 0l);
		}
		return lastRunTime;
	}

	protected final void setLastRunTime(long lastRunTime) {
		this.lastRunTime = lastRunTime;
		preferences.putLong(prefixedKey("LAST_RUN"), lastRunTime);
	}

	private int getFailureCount() {
		if (failureCount == null) {
			failureCount = preferences.getInt(prefixedKey("FAILURES"));
		}
		return failureCount;
	}

	private void setFailureCount(int failureCount) {
		this.failureCount = failureCount;
		preferences.putInt(prefixedKey("FAILURES"), failureCount);
	}

	private void setRunNow(boolean runNow) {
		this.runNow = runNow;
		preferences.putBoolean(prefixedKey("RUN_NOW"), runNow);
	}

	/**
	 * The next run is now if triggered, otherwise the earlier of last run plus backoff and the
	 * subclass's scheduled time. With no failures the backoff term is huge, so the scheduled time
	 * wins.
	 */
	public long getNextRunTime() {
		if (runNow == null) {
			runNow = preferences.getBoolean(prefixedKey("RUN_NOW"));
		}
		return runNow ? getCurrentTime() : Math.min(getLastRunTime() + getBackoffDelay(), getScheduledTime());
	}

	/**
	 * The backoff grows as one minute times 3^failures, capped at eight steps. For example, 1
	 * failure gives 3 min, 2 give 9 min, and 8 or more give 6561 min.
	 */
	protected final long getBackoffDelay() {
		long delay = DateUtils.MINUTE_IN_MILLIS;
		int failures = getFailureCount();
		if (failures == 0) {
			// no failures: effectively no backoff limit
			delay = Long.MAX_VALUE >>> 1;
		}
		else {
			for (int i = 0; i < Math.min(8, failures); i++) {
				delay *= 3;
			}
		}
		return delay;
	}

	protected abstract long getInterval();

	protected abstract long getScheduledTime();

	public abstract void execute() throws Exception;

	@Override
	protected final void onSuccess() {
		log.debug(getTaskName() + " finished");
		// A success clears the failures, which removes the backoff limit again.
		setFailureCount(0);
		if (listener != null) {
			listener.onUpdate();
		}
	}

	@Override
	protected final void onFailure(Throwable e) {
		log.debug(getTaskName() + " failed ", e);
		setFailureCount(getFailureCount() + 1);
		if (listener != null) {
			listener.onUpdate();
		}
	}

	@Override
	public final void run(AtomicBoolean isRunning) throws Exception {
		// Both values are persisted before execute(), so a run that throws still counts as a run
		// and is not repeated immediately as forced.
		setLastRunTime(getCurrentTime());
		setRunNow(false);
		execute();
	}

	protected final long getCurrentTime() {
		return clock.currentTimeMillis();
	}
}
