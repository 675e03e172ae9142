/*
 * Stands in for the content manager when the app runs in client-only mode. Every operation except
 * listener registration logs a warning with a stack trace and returns a neutral result: an empty
 * history, a null listener, or a search callback handed to rejectClientMode. No content is
 * fetched, cached or delivered, and no state is kept beyond the logger.
 */
package com.zalsavo.faar.service.content;

import com.ralrelix.logging.Logger;
import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.protocol.OrganizationPlaceEvent;
import com.zalsavo.faar.protocol.PushEvent;
import com.zalsavo.faar.protocol.content.ContentDescriptor;
import com.zalsavo.faar.protocol.content.ContentDescriptorHistory;
import com.zalsavo.faar.protocol.content.ContentFilter;
import com.zalsavo.faar.protocol.content.EventContent;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.ServiceLifecycle;
import com.dorrizo.usercontext.events.internal.channel.core.UserContextEvent;

import java.util.Collections;
import java.util.List;

public class ClientOnlyContentService implements ContentManager {
	private static final Logger LOG = AppUtils.newLogger(ClientOnlyContentService.class.getName());

	@Override
	public final void handlePushContent(PushEvent event) {
		// The exception is never thrown; it only makes the logger record the stack of the
		// unexpected caller.
		LOG.warn("Unexpected call in client-only mode", new Exception("warning only"));
	}
	
	@Override
	public final List<ContentDescriptorHistory> getContentHistory(Long organizationId) {
		LOG.warn("Unexpected call in client-only mode", new Exception("warning only"));
		// Callers get an empty list, so loops over the history simply do nothing.
		return Collections.emptyList();
	}

	@Override
	public final void searchContent(ContentFilter filter, ServiceCallback<List<ContentDescriptor>> callback) {
		LOG.warn("Unexpected call in client-only mode", new Exception("warning only"));
        // The callback goes to AppUtils.rejectClientMode instead of to any search request.
        AppUtils.rejectClientMode(callback);
	}

    /**
     * Registration is accepted silently, with no warning, and the listener is never stored.
     */
    @Override
    public final void registerContentListener(
            ServiceLifecycle<EventContent> listener) {

    }

    @Override
	public final ServiceLifecycle<OrganizationPlaceEvent> getPlaceEventListener() {
		LOG.warn("Unexpected call in client-only mode", new Exception("warning only"));
		// Callers receive null rather than a listener and must check for it before subscribing.
		return null;
	}
	
	@Override
	public final void handleUserContextEvent(UserContextEvent userContextEvent) {
		LOG.warn("Unexpected call in client-only mode", new Exception("warning only"));
	}
	
	@Override
	public final void fetchPushContent(PushEvent event) {
		LOG.warn("Unexpected call in client-only mode", new Exception("warning only"));
	}

	@Override
	public final void clearCache() {
		LOG.warn("Unexpected call in client-only mode", new Exception("warning only"));
	}

}
