package com.zalsavo.faar.protocol.content;

import java.util.ArrayList;
import java.util.List;

/**
 * Content delivered for one event. type is a Trigger.TYPE name (PLACE, TIME, ...); placeId is set for
 * place events.
 */
public abstract class EventContent {
	private final List<ContentDescriptor> contentDescriptors = new ArrayList<ContentDescriptor>();
	private Long organizationId;

	public final List<ContentDescriptor> getContentDescriptors() {
		return contentDescriptors;
	}

	public final void addContentDescriptor(ContentDescriptor descriptor) {
		contentDescriptors.add(descriptor);
	}

	public final Long getOrganizationId() {
		return organizationId;
	}

	public final void setOrganizationId(Long organizationId) {
		this.organizationId = organizationId;
	}

	public abstract String getType();

	public abstract Long getPlaceId();
}
