package com.zalsavo.faar.service.profile;

import com.fenrirel.profile.Profile;

/**
 * Told each time a new profile has been handed on.
 */
public interface ProfileListener {
	void onProfileUpdated(Profile profile);
}
