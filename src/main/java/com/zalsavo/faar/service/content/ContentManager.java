package com.zalsavo.faar.service.content;

import com.zalsavo.faar.protocol.OrganizationPlaceEvent;
import com.zalsavo.faar.protocol.PushEvent;
import com.zalsavo.faar.protocol.content.ContentDescriptor;
import com.zalsavo.faar.protocol.content.ContentDescriptorHistory;
import com.zalsavo.faar.protocol.content.ContentFilter;
import com.zalsavo.faar.protocol.content.EventContent;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.ServiceLifecycle;
import com.dorrizo.usercontext.events.internal.channel.core.UserContextEvent;

import java.util.List;

/**
 * Content for the user: searched, triggered by place events and push messages, and delivered to the
 * registered content listeners. ContentServiceImpl talks to the server; ClientOnlyContentService is the
 * client-only mode's.
 */
public interface ContentManager {
	void handlePushContent(PushEvent event);

	void fetchPushContent(PushEvent event);

	List<ContentDescriptorHistory> getContentHistory(Long organizationId);

	void searchContent(ContentFilter filter, ServiceCallback<List<ContentDescriptor>> callback);

	ServiceLifecycle<OrganizationPlaceEvent> getPlaceEventListener();

	void handleUserContextEvent(UserContextEvent userContextEvent);

	void registerContentListener(ServiceLifecycle<EventContent> listener);

	void clearCache();
}
