/*
 * Completes ContentServiceImpl.fetchPushContent by combining the fetched descriptor and the
 * original push event into push content for delivery. It uses the organization ID that is current
 * when the response arrives. Failures are only logged.
 */
package com.zalsavo.faar.service.content;

import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.protocol.PushEvent;
import com.zalsavo.faar.protocol.content.ContentDescriptor;
import com.zalsavo.faar.protocol.content.PushEventContent;
import com.zalsavo.faar.service.ServiceCallback;

final class PushContentCallback implements ServiceCallback<ContentDescriptor> {

	private PushEvent pushEvent;
	private ContentServiceImpl contentService;

	PushContentCallback(ContentServiceImpl contentService, PushEvent pushEvent) {
		this.contentService = contentService;
		this.pushEvent = pushEvent;
	}

	@Override
	public void success(ContentDescriptor descriptor) {
		Long organizationId = contentService.applicationInfo.getOrganizationId();
        PushEventContent content;
        // Both branches build the content the same way; a fetched descriptor is appended, while a
        // null one leaves the content as AppUtils.toPushContent built it, which deliverContent
        // ignores if it has no descriptors.
        if (descriptor == null) {
            content = AppUtils.toPushContent(pushEvent, organizationId);
        }else { 
            content = AppUtils.toPushContent(pushEvent, organizationId);
            content.getContentDescriptors().add(descriptor);
        }
		contentService.deliverContent(content);
	}

	@Override
	public void failure(int errorCode, String errorMessage) {
		ContentServiceImpl.ERROR_LOG.error("Unable to get time based content", errorMessage);
	}

}
