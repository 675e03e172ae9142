package com.zalsavo.faar.service.location;

/**
 * Runs location monitoring: start, stop, or suspend only the monitor thread.
 */
public interface LocationTracker extends LocationController {
	void start();

	void stop();

	void suspend();

	boolean isStarted();
}
