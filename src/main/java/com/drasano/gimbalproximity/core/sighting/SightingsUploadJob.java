/*
 * Runs sighting uploads as a backoff task. execute asks the SightingFilter to upload, passing a
 * SyncCallback, and then calls await on that callback. The next run is set to the current time
 * plus the configured upload interval, and signal forwards to the inherited notifyListener.
 */
package com.drasano.gimbalproximity.core.sighting;

import android.text.format.DateUtils;

import com.ralrelix.android.scheduling.BackoffTask;
import com.ralrelix.android.util.Clock;
import com.ralrelix.logging.TraceLogger;
import com.fenrirel.util.AppUtils;
import com.drasano.gimbalproximity.util.storage.prefs.PreferenceStore;
import com.drasano.gimbalproximity.core.config.ProximityConfigurationManager;
import com.drasano.gimbalproximity.core.visit.SyncCallback;

import java.util.concurrent.TimeUnit;

public class SightingsUploadJob extends BackoffTask {

	private static final TraceLogger log = AppUtils
			.newTraceLogger(SightingsUploadJob.class.getName());

	
	private SightingFilter uploader;

	public SightingsUploadJob(PreferenceStore preferences, Clock clock, SightingFilter uploader) {
		super(preferences, clock, "SightingsUploadJob");
		this.uploader = uploader;
	}

	@Override
	protected final long getScheduledTime() {

		long now = getCurrentTime();

		// The configured interval is in seconds: a value of 30 adds 30000 ms to the current time.
		int delay = ProximityConfigurationManager.getInstance().getValue(
				"proximity-sightings-upload-interval", Integer.class);

		// The result is an absolute time in milliseconds on the same clock as getCurrentTime, not
		// a delay.
		return now
				+ TimeUnit.MILLISECONDS.convert(delay, TimeUnit.SECONDS);
	}


	@Override
	protected final long getInterval() {
		return DateUtils.MINUTE_IN_MILLIS;
	}

	@Override
	public final void execute() throws Exception {
		
		SyncCallback<Void> callback = new SyncCallback<>();
		uploader.uploadSightings(callback);
		// execute does not return before await does, so the task's run covers the upload and not
		// just its start.
		callback.await();
	}

	public final void signal() {
		notifyListener();
	}

}
