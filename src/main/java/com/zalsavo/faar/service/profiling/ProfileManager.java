package com.zalsavo.faar.service.profiling;

/**
 * Runs profiling: builds the profile from the rules and hands it on.
 */
public interface ProfileManager {
	void start();

	void stop();

	boolean isRunning();

	/** Builds and hands on the profile now. */
	void refresh();
}
