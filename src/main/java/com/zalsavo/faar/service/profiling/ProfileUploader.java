/*
 * Hands each profile built to the backend by POSTing it to the user's "profile" resource. A failed
 * upload returns false, so ProfileManagerBase neither stores the profile nor tells its listeners.
 */
package com.zalsavo.faar.service.profiling;

import com.ralrelix.logging.Logger;
import com.fenrirel.profile.Profile;
import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.service.EndpointUrls;
import com.zalsavo.faar.service.http.HttpEventSink;
import com.zalsavo.faar.service.profile.ProfileManagerBase;
import com.zalsavo.faar.service.rest.privateapi.RestApi;
import com.zalsavo.gojira.denali.DenaliServiceConnector;
import com.zalsavo.gojira.profile.ProfileManager;
import com.dorrizo.usercontext.core.recording.user.UserContextRecorder;

/**
 * Server mode: posts each profile to the user's "profile" resource. (The rules come with the backend
 * sync job, which runs before the profile job.)
 */
public class ProfileUploader extends ProfileManagerBase {
	private static final Logger log = AppUtils.newLogger(ProfileUploader.class.getName());

	private final RestApi restApi;
	private final EndpointUrls urls;

	public ProfileUploader(RestApi restApi, EndpointUrls urls, ProfileMapper mapper, ProfileManager engine,
			HttpEventSink rulesSink, DenaliServiceConnector denali, UserContextRecorder recorder) {
		super(mapper, engine);
		this.restApi = restApi;
		this.urls = urls;
	}

	@Override
	protected boolean handOn(Profile profile) {
		try {
			// The round trip through the mapper sends a plain Profile that holds only the fields
			// the mapper carries, not the engine's own object.
			restApi.post(urls.getUrl("profile"), mapper.toProfile(mapper.toJson(profile)), String.class);
		} catch (Exception e) {
			log.d("Profile upload failed", e);
			return false;
		}
		return true;
	}
}
