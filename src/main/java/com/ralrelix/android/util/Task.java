package com.ralrelix.android.util;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A named unit of work. runOnce() runs it on the caller's thread and reports success or failure;
 * startThread() runs it on a thread of its own until stopThread() raises the stop flag.
 */
public abstract class Task {
    private Thread thread;
    private AtomicBoolean stopFlag;

    /** Does the work; a long-running task checks the flag and returns once it is set. */
    protected abstract void run(AtomicBoolean stopFlag) throws Exception;

    public abstract String getTaskName();

    protected void onSuccess() {
    }

    protected void onFailure(Throwable e) {
    }

    /** Runs the task once; an exception ends in onFailure, a normal return in onSuccess. */
    public final boolean runOnce(AtomicBoolean flag) {
        try {
            run(flag);
        } catch (Throwable e) {
            onFailure(e);
            return false;
        }
        onSuccess();
        return true;
    }

    /** Starts the task's thread unless it is already running. */
    public final synchronized void startThread() {
        if (thread != null && thread.isAlive()) {
            return;
        }
        final AtomicBoolean flag = new AtomicBoolean(false);
        stopFlag = flag;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                runOnce(flag);
            }
        }, getTaskName());
        thread.setDaemon(true);
        thread.start();
    }

    /** Raises the stop flag and interrupts the thread, which ends at its next check or wait. */
    public final synchronized void stopThread() {
        if (thread != null) {
            stopFlag.set(true);
            thread.interrupt();
            thread = null;
        }
    }
}
