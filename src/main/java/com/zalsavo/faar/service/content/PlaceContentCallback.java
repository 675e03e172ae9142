/*
 * Receives the result of a place content search started by ContentServiceImpl.fetchPlaceContent
 * and keeps the originating place event. On success the descriptors are first cached through
 * storeRecords, which needs the event's time, organization and place, and then delivered. Failures
 * are only logged.
 */
package com.zalsavo.faar.service.content;

import com.zalsavo.faar.protocol.OrganizationPlaceEvent;
import com.zalsavo.faar.protocol.content.ContentDescriptor;
import com.zalsavo.faar.protocol.content.OrganizationPlaceEventContent;
import com.zalsavo.faar.service.ServiceCallback;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

final class PlaceContentCallback implements ServiceCallback<ContentDescriptor[]> {

	private ContentServiceImpl contentService;
	private OrganizationPlaceEvent placeEvent;
	
	PlaceContentCallback(ContentServiceImpl contentService, OrganizationPlaceEvent placeEvent) {
		this.contentService = contentService;
		this.placeEvent = placeEvent; 
	}

	@Override
	public void success(ContentDescriptor[] value) {
		List<ContentDescriptor> contentDescriptors;
		// A null body is treated as no content, and an empty list stores no records.
		if (value == null) {
			contentDescriptors = Collections.emptyList();
		} else {
			contentDescriptors = Arrays.asList(value);
		}
		contentService.storeRecords(placeEvent, contentDescriptors);
        OrganizationPlaceEventContent content = new OrganizationPlaceEventContent(placeEvent, contentDescriptors);
        contentService.deliverContent(content);
	}

	@Override
	public void failure(int errorCode, String errorMessage) {
		// Only the message is logged; the error code is dropped and no content is delivered.
		ContentServiceImpl.ERROR_LOG.error("Unable to get place based content", errorMessage);
	}

}
