package com.zalsavo.faar.service.profiling;

import com.fenrirel.profile.CustomAttributes;
import com.fenrirel.profile.Profile;

/**
 * The last profile built, and the custom attributes the app adds to it.
 */
public interface ProfileStore {
	/** The last profile built, or null before the first one. */
	Profile loadProfile();

	void storeCustomAttributes(CustomAttributes attributes);

	CustomAttributes loadCustomAttributes();
}
