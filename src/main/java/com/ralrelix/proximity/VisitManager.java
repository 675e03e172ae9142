package com.ralrelix.proximity;

/** Starts and stops visit tracking and takes the listener for its events. */
public interface VisitManager {
    void start();

    void startWithOptions(ProximityOptions options);

    void stop();

    void setVisitListener(VisitListener listener);
}
