package com.ralrelix.android.scheduling;

import com.ralrelix.android.battery.BatteryMonitor;
import com.ralrelix.android.util.Clock;
import com.ralrelix.android.util.LocationUtil;
import com.drasano.gimbalproximity.util.storage.prefs.PreferenceStore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs registered tasks on one worker thread, each at its getNextRunTime(), and again after each
 * run. A task that comes due while the device is offline waits until the network is back. The
 * runner is each task's TaskListener, so a task that changes its schedule is re-planned. It holds one
 * task of each kind: registering another of a kind already held leaves the held one in place.
 */
public class ActionRunner {
    private final LocationUtil systemState;
    private final Clock clock;
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "ActionRunner");
        t.setDaemon(true);
        return t;
    });
    private final Map<BackoffTask, Entry> entries = new ConcurrentHashMap<>();

    public ActionRunner(LocationUtil systemState, PreferenceStore store, Clock clock, BatteryMonitor batteryMonitor) {
        this.systemState = systemState;
        this.clock = clock;
        systemState.onNetworkAvailable(this::replanAll);
    }

    public void register(BackoffTask... tasks) {
        for (BackoffTask task : tasks) {
            if (task == null || entries.keySet().stream().anyMatch(held -> held.getClass() == task.getClass())) {
                continue;
            }
            Entry entry = new Entry(task);
            entries.put(task, entry);
            task.setListener(entry);
            entry.plan();
        }
    }

    public void cancelAll() {
        for (Entry entry : entries.values()) {
            entry.cancel();
        }
        entries.clear();
    }

    private void replanAll() {
        for (Entry entry : entries.values()) {
            entry.plan();
        }
    }

    private final class Entry implements TaskListener, Runnable {
        final BackoffTask task;
        final AtomicBoolean cancelled = new AtomicBoolean();
        ScheduledFuture<?> next;
        volatile int retries;

        Entry(BackoffTask task) {
            this.task = task;
        }

        synchronized void plan() {
            if (cancelled.get()) {
                return;
            }
            if (next != null) {
                next.cancel(false);
            }
            long delay = Math.max(0, task.getNextRunTime() - clock.currentTimeMillis());
            next = worker.schedule(this, delay, TimeUnit.MILLISECONDS);
        }

        synchronized void cancel() {
            cancelled.set(true);
            task.setListener(null);
            if (next != null) {
                next.cancel(false);
            }
        }

        @Override
        public void run() {
            if (cancelled.get() || !systemState.isOnline()) {
                return;
            }
            retries = task.runOnce(cancelled) ? 0 : retries + 1;
            plan();
        }

        @Override
        public void onUpdate() {
            plan();
        }

        @Override
        public int getRetryCount() {
            return retries;
        }
    }
}
