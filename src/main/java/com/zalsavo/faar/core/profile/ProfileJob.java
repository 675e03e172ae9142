/*
 * Daily job that asks the profile upload service to refresh, but only while the service reports
 * that it is running.
 */
package com.zalsavo.faar.core.profile;

import com.drasano.gimbalproximity.core.storage.prefs.ProximityStore;
import com.ralrelix.android.scheduling.BaseBackoffTask;
import com.ralrelix.android.util.Clock;
import com.zalsavo.faar.service.profile.ProfileUploadService;

/**
 * Once a day, has the running profile service bring the user's profile up to date.
 */
public class ProfileJob extends BaseBackoffTask {
    private final ProfileUploadService profileService;

    public ProfileJob(ProximityStore store, Clock clock, ProfileUploadService profileService) {
        super(store, clock);
        this.profileService = profileService;
    }

    @Override
    public final void execute() {
        // When the service is not running, the run returns normally without a refresh.
        if (profileService.isRunning()) {
            profileService.refresh();
        }
    }

    @Override
    public final String jobName() {
        return "ProfileJob";
    }
}
