/*
 * Daily job that starts push registration and blocks the calling thread until the callback answers
 * or a minute passes. A failure or a timeout becomes an IOException, so the run ends in failure.
 */
package com.zalsavo.faar.core.device;

import com.drasano.gimbalproximity.core.storage.prefs.ProximityStore;
import com.ralrelix.android.scheduling.BaseBackoffTask;
import com.ralrelix.android.util.Clock;
import com.zalsavo.faar.protocol.UserPushDetail;
import com.zalsavo.faar.service.DeviceInfoManager;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.gcm.PushReceiver;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Registers this device for push and uploads its token; a failure is retried with back-off.
 */
public class DeviceJob extends BaseBackoffTask {
    private final PushReceiver pushReceiver;

    public DeviceJob(ProximityStore store, Clock clock, PushReceiver pushReceiver, DeviceInfoManager deviceStore) {
        super(store, clock);
        this.pushReceiver = pushReceiver;
    }

    @Override
    public final void execute() throws Exception {
        // The latch lets a callback, possibly on another thread, release the waiting job once.
        final CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the anonymous callback record the error. Because countDown
        // happens before await returns, this thread sees the write.
        final String[] error = {null};
        pushReceiver.register(new ServiceCallback<UserPushDetail>() {
            @Override
            public void success(UserPushDetail result) {
                done.countDown();
            }

            @Override
            public void failure(int errorCode, String errorMessage) {
                error[0] = errorCode + " " + errorMessage;
                done.countDown();
            }
        });
        // await returns false when the minute ends without a countDown; a callback that arrives
        // later has no effect on this run.
        if (!done.await(1, TimeUnit.MINUTES)) {
            throw new IOException("Push registration timed out");
        }
        // Null here means success was called.
        if (error[0] != null) {
            throw new IOException("Push registration failed: " + error[0]);
        }
    }

    @Override
    public final String jobName() {
        return "DeviceJob";
    }
}
