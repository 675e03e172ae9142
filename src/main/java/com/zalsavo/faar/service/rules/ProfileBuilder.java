package com.zalsavo.faar.service.rules;

/**
 * Switches profile generation with the user's interest permission.
 */
public interface ProfileBuilder {
	void setEnabled(boolean enabled);

	/** True while profiling runs, so content searches may be filtered by the profile. */
	boolean isFilterEnabled();

	/** Builds the profile again now. */
	void forceRefresh();
}
