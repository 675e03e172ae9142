/*
 * Plain holder of one delivered content item, serialized as JSON by UserContentStore: the
 * descriptor, plus when and where it was triggered and how often it was displayed.
 */
package com.zalsavo.faar.service.content;

import com.zalsavo.faar.protocol.content.ContentDescriptor;

/**
 * A delivered place content item as kept in the content store.
 */
public class ContentRecord {
	private ContentDescriptor contentDescriptor;
	/**
	 * Event time is what RecordComparator sorts on; a null time sorts first.
	 */
	private Long eventTime;
	private Long organizationId;
	private Long placeId;
	/**
	 * An Integer, so a count that was never set reads as null, not 0.
	 */
	private Integer displayCount;

	public ContentDescriptor getContentDescriptor() {
		return contentDescriptor;
	}

	public void setContentDescriptor(ContentDescriptor contentDescriptor) {
		this.contentDescriptor = contentDescriptor;
	}

	public Long getEventTime() {
		return eventTime;
	}

	public void setEventTime(Long eventTime) {
		this.eventTime = eventTime;
	}

	public Long getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(Long organizationId) {
		this.organizationId = organizationId;
	}

	public Long getPlaceId() {
		return placeId;
	}

	public void setPlaceId(Long placeId) {
		this.placeId = placeId;
	}

	public Integer getDisplayCount() {
		return displayCount;
	}

	public void setDisplayCount(Integer displayCount) {
		this.displayCount = displayCount;
	}
}
