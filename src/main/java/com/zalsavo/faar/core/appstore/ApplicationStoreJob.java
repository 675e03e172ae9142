/*
 * A daily job that removes stored applications failing isValid(). It rewrites the store only when
 * at least one entry was removed.
 */
package com.zalsavo.faar.core.appstore;

import com.drasano.gimbalproximity.core.storage.prefs.ProximityStore;
import com.ralrelix.android.scheduling.BaseBackoffTask;
import com.ralrelix.android.util.Clock;
import com.zalsavo.faar.protocol.UserApplication;
import com.zalsavo.faar.service.user.UserApplicationStore;

import java.util.List;

/**
 * Once a day, drops the stored applications the backend never accepted (those without an id).
 */
public class ApplicationStoreJob extends BaseBackoffTask {
    private final UserApplicationStore applicationStore;

    public ApplicationStoreJob(ProximityStore store, Clock clock, UserApplicationStore applicationStore) {
        super(store, clock);
        this.applicationStore = applicationStore;
    }

    @Override
    public final void execute() {
        List<UserApplication> applications = applicationStore.getApplications();
        boolean dropped = false;
        // Walks backwards so that removing index i does not shift the entries still to be checked.
        for (int i = applications.size() - 1; i >= 0; i--) {
            if (!applications.get(i).isValid()) {
                // Removal happens on the list that getApplications returned; the store is then
                // rebuilt from that list.
                applications.remove(i);
                dropped = true;
            }
        }
        // When every entry is valid the store is left untouched. Example: [a, bad, c] becomes [a,
        // c], then clear(), add a and add c, which keeps the order.
        if (dropped) {
            applicationStore.clear();
            for (UserApplication application : applications) {
                applicationStore.add(application);
            }
        }
    }

    @Override
    public final String jobName() {
        return "ApplicationStoreJob";
    }
}
