/*
 * Ties the server's content descriptors to the organization place event they were delivered for.
 * The type is fixed as PLACE, and the place id is read through to that event.
 */
package com.zalsavo.faar.protocol.content;

import com.zalsavo.faar.protocol.OrganizationPlaceEvent;

import java.util.List;

/**
 * Content the server gave for a place event of an organization.
 */
public class OrganizationPlaceEventContent extends EventContent {
	private final OrganizationPlaceEvent placeEvent;

	/**
	 * The event must not be null, since its organization id is read here. The descriptors are
	 * copied into the inherited list, so later changes to the given list do not reach it.
	 */
	public OrganizationPlaceEventContent(OrganizationPlaceEvent placeEvent, List<ContentDescriptor> descriptors) {
		this.placeEvent = placeEvent;
		setOrganizationId(placeEvent.getOrganizationId());
		getContentDescriptors().addAll(descriptors);
	}

	public final OrganizationPlaceEvent getPlaceEvent() {
		return placeEvent;
	}

	@Override
	public String getType() {
		return "PLACE";
	}

	@Override
	public Long getPlaceId() {
		// Read from the event on each call, so a later setPlaceId on the event shows here.
		return placeEvent.getPlaceId();
	}
}
