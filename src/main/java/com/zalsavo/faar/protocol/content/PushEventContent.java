package com.zalsavo.faar.protocol.content;

import com.zalsavo.faar.protocol.PushEvent;

/**
 * Content that came with, or was fetched for, a push message. Its type is the push event's type.
 */
public class PushEventContent extends EventContent {
	private PushEvent pushEvent;

	public final PushEvent getPushEvent() {
		return pushEvent;
	}

	public final void setPushEvent(PushEvent pushEvent) {
		this.pushEvent = pushEvent;
	}

	@Override
	public String getType() {
		return pushEvent == null ? null : pushEvent.getType();
	}

	@Override
	public Long getPlaceId() {
		return null;
	}
}
