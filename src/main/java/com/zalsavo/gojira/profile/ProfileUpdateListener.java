package com.zalsavo.gojira.profile;

import com.fenrirel.profile.Profile;
import com.zalsavo.faar.service.profile.ProfileListener;
import com.zalsavo.faar.service.profile.ProfileUploadService;
import com.zalsavo.gojira.rules.RulesFileLoader;

/**
 * After a profile went out: when other rules have arrived meanwhile, builds the profile again with them.
 */
public class ProfileUpdateListener implements ProfileListener {
	private final RulesFileLoader rulesLoader;
	private final ProfileUploadService profiles;

	public ProfileUpdateListener(RulesFileLoader rulesLoader, ProfileUploadService profiles) {
		this.rulesLoader = rulesLoader;
		this.profiles = profiles;
	}

	@Override
	public void onProfileUpdated(Profile profile) {
		if (rulesLoader.hasNewRules())
			profiles.refresh();
	}
}
