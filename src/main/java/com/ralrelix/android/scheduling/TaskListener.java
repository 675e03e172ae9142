package com.ralrelix.android.scheduling;

/** The runner's side of a task: told when the task's schedule changed. */
public interface TaskListener {
    void onUpdate();

    /** Runs in a row that ended in failure. */
    int getRetryCount();
}
