package com.zalsavo.faar.service.profile;

import com.zalsavo.faar.service.profiling.ProfileManager;
import com.zalsavo.faar.service.profiling.ProfileStore;

/**
 * Profiling with its result: uploads (server mode) or keeps (client-only) each profile built.
 */
public interface ProfileUploadService extends ProfileManager, ProfileStore {
	void addListener(ProfileListener listener);
}
