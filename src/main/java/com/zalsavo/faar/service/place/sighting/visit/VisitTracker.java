package com.zalsavo.faar.service.place.sighting.visit;

import com.zalsavo.faar.protocol.OrganizationPlaceEvent;
import com.zalsavo.faar.service.EndpointUrls;
import com.zalsavo.faar.service.rest.privateapi.RestApi;
import com.zalsavo.faar.service.user.application.ApplicationInfo;
import com.zalsavo.faar.service.util.UserContextProperties;

/**
 * Reports the user's visits to organization places to the backend ("users/{id}/visits"), a blocking
 * call; nothing is sent while communications are disabled.
 */
public class VisitTracker {
	private final EndpointUrls urls;
	private final UserContextProperties properties;
	private final RestApi restApi;

	public VisitTracker(EndpointUrls urls, ApplicationInfo application, UserContextProperties properties, RestApi restApi) {
		this.urls = urls;
		this.properties = properties;
		this.restApi = restApi;
	}

	public final void track(OrganizationPlaceEvent visit) {
		if (!properties.isCommunicationsDisabled()) {
			restApi.post(urls.getUrl("visits"), visit, Void.class);
		}
	}
}
