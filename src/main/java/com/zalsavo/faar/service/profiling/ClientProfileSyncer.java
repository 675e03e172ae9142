package com.zalsavo.faar.service.profiling;

import com.fenrirel.profile.Profile;
import com.zalsavo.faar.service.profile.ProfileManagerBase;
import com.zalsavo.gojira.denali.DenaliServiceConnector;
import com.zalsavo.gojira.profile.ProfileManager;

/**
 * Client-only mode: the profile stays on the device, where the app reads it.
 */
public class ClientProfileSyncer extends ProfileManagerBase {

	public ClientProfileSyncer(ProfileMapper mapper, ProfileManager engine, DenaliServiceConnector denali) {
		super(mapper, engine);
	}

	@Override
	protected boolean handOn(Profile profile) {
		return true;
	}
}
