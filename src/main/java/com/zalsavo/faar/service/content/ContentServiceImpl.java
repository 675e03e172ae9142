/*
 * Fetches, caches, reports and delivers content for place and push events. Place events reach
 * fetchPlaceContent through placeEventListener and are posted to the content search endpoint;
 * PlaceContentCallback then caches the results through storeRecords and hands them to
 * deliverContent. Push events either get a descriptor built locally by handlePushContent, or one
 * fetched by UUID in fetchPushContent and completed by PushContentCallback. deliverContent
 * publishes on the user context channel, logs one analytics event per descriptor and notifies
 * registered listeners. The content cache is the shared state, read by getContentHistory and
 * emptied by reset or clearCache.
 */
package com.zalsavo.faar.service.content;

import com.ralrelix.logging.Logger;
import com.ralrelix.logging.TraceLogger;
import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.protocol.OrganizationPlaceEvent;
import com.zalsavo.faar.protocol.PushEvent;
import com.zalsavo.faar.protocol.analytics.AttributeType;
import com.zalsavo.faar.protocol.analytics.ClientEvent;
import com.zalsavo.faar.protocol.analytics.EventType;
import com.zalsavo.faar.protocol.content.ContentAttributes;
import com.zalsavo.faar.protocol.content.ContentDescriptor;
import com.zalsavo.faar.protocol.content.ContentDescriptorHistory;
import com.zalsavo.faar.protocol.content.ContentFilter;
import com.zalsavo.faar.protocol.content.EventContent;
import com.zalsavo.faar.protocol.content.PushEventContent;
import com.zalsavo.faar.service.EndpointUrls;
import com.zalsavo.faar.service.ListenerSupport;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.ServiceLifecycle;
import com.zalsavo.faar.service.exception.ServiceException;
import com.zalsavo.faar.service.rest.privateapi.ObjectRestClient;
import com.zalsavo.faar.service.rest.privateapi.PushDetailRestClient;
import com.zalsavo.faar.service.rest.privateapi.RestApi;
import com.zalsavo.faar.service.rules.ProfileBuilder;
import com.zalsavo.faar.service.user.LoginListener;
import com.zalsavo.faar.service.user.application.ApplicationInfo;
import com.zalsavo.faar.service.util.UserContextProperties;
import com.dorrizo.usercontext.connector.UserContextBackend;
import com.dorrizo.usercontext.content.convert.EventContentConverter;
import com.dorrizo.usercontext.events.internal.channel.core.UserContextChannel;
import com.dorrizo.usercontext.events.internal.channel.core.UserContextEvent;
import com.dorrizo.usercontext.protocol.Trigger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ContentServiceImpl extends ListenerSupport<EventContent> implements ContentManager, LoginListener {
	
    /**
     * One shared comparator; getSortedRecords reverses its order.
     */
    private static final RecordComparator RECORD_COMPARATOR = new RecordComparator();

	private static final TraceLogger LOG = AppUtils.newTraceLogger(ContentServiceImpl.class.getName());
	
	/**
	 * Package-visible so the place and push callbacks can log their failures here.
	 */
	final static Logger ERROR_LOG = AppUtils.newLogger(ContentServiceImpl.class.getName());
	private final ContentStore contentCache;
	private final ProfileBuilder profileBuilder;
	private final RestApi restClient;
	private final UserContextChannel userContextChannel;
	private final EventContentConverter eventConverter;
	private final EndpointUrls pathBuilder;
	private UserContextProperties properties;
	private UserContextBackend eventSender;
	/**
	 * Package-visible because PushContentCallback reads the organization ID from it when content
	 * arrives.
	 */
	ApplicationInfo applicationInfo;
	/**
	 * Handed out by getPlaceEventListener; each place event it receives starts a content search
	 * for that place.
	 */
	private final ServiceLifecycle<OrganizationPlaceEvent> placeEventListener = new ServiceLifecycle<OrganizationPlaceEvent>() {
		@Override
		public void onEvent(OrganizationPlaceEvent event) {
			fetchPlaceContent(event);
		}
	};
	
	public ContentServiceImpl(ProfileBuilder profileBuilder, ContentStore contentCache, RestApi restClient, EndpointUrls pathBuilder, UserContextChannel userContextChannel, EventContentConverter eventConverter, UserContextProperties properties, UserContextBackend eventSender, ApplicationInfo applicationInfo) {
		this.profileBuilder = profileBuilder;
		this.restClient = restClient;
		this.pathBuilder = pathBuilder;
		this.contentCache = contentCache;
		this.userContextChannel = userContextChannel;
		this.eventConverter = eventConverter;
		this.properties = properties;
		this.eventSender = eventSender;
		this.applicationInfo = applicationInfo;
	}

    /**
     * Copies the cache's records into a new list before sorting, so the cache's own collection is
     * not reordered, then reverses it to give the comparator's order from last to first.
     */
    private List<ContentRecord> getSortedRecords() {
        ArrayList<ContentRecord> records = new ArrayList<ContentRecord>(this.contentCache.getAll());
        Collections.sort(records, RECORD_COMPARATOR);
        Collections.reverse(records);
        return records;
    }

    /**
     * Builds one organization's history in sorted-cache order; organizationId must be non-null
     * whenever the cache holds records, since equals is called on it.
     */
    @Override
	public final List<ContentDescriptorHistory> getContentHistory(Long organizationId) {
		List<ContentDescriptorHistory> items = new ArrayList<ContentDescriptorHistory>(getSortedRecords().size());
		// Only records whose organization ID equals the argument are kept; with no match the
		// history is empty and no events are logged.
		for (ContentRecord record : getSortedRecords()) {
			if (organizationId.equals(record.getOrganizationId())) {
				ContentDescriptorHistory item = new ContentDescriptorHistory();
				item.setContentDescriptor(record.getContentDescriptor());
				item.setDeliveredToUserCount(record.getDisplayCount());
				item.setLastDeliveryTime(record.getEventTime());
				items.add(item);
			}
		}
		List<ContentDescriptor> queriedContent = new ArrayList<ContentDescriptor>();
		for (ContentDescriptorHistory content : items) {
			queriedContent.add(content.getContentDescriptor());
		}
		// Each returned descriptor is logged as delivered with trigger type QUERIED, one analytics
		// event per history item.
		reportQueriedContent(queriedContent);
		return items;
	}
	
	/**
	 * Posts the filter to the content-attributes search endpoint and answers the caller
	 * asynchronously.
	 */
	@Override
	public final void searchContent(ContentFilter filter, final ServiceCallback<List<ContentDescriptor>> callback) {
		new PushDetailRestClient<ContentDescriptor[]>(restClient).post(pathBuilder.buildPath("content", "search", "contentattributes"), filter, ContentDescriptor[].class, new ServiceCallback<ContentDescriptor[]>() {
			@Override
			public void success(ContentDescriptor[] value) {
				// A null response body becomes an empty list and, unlike a non-empty result, logs
				// no queried events.
				if (value == null) {
					List<ContentDescriptor> emptyList = Collections.emptyList();
					callback.success(emptyList);
				} else {
					reportQueriedContent(Arrays.asList(value));
					callback.success(Arrays.asList(value));
				}
			}

			@Override
			public void failure(int errorCode, String errorMessage) {
				// Failures pass to the caller unchanged, code and message alike.
				callback.failure(errorCode, errorMessage);
			}
		});
	}

    @Override
	public final ServiceLifecycle<OrganizationPlaceEvent> getPlaceEventListener() {
		return this.placeEventListener; 
	}
	
	/**
	 * Searches content for a place event unless communications are disabled; results flow to
	 * PlaceContentCallback, which stores and then delivers them.
	 */
	public final void fetchPlaceContent(OrganizationPlaceEvent event) {
		if (!this.properties.isCommunicationsDisabled()) {
			boolean filterEnabled = this.profileBuilder.isFilterEnabled();

			try {
                // The profile filter flag travels as a query string on the search segment, for
                // example "search?filter=true" when filtering is on.
                final String path = this.pathBuilder.buildPath("content", "search" + "?filter=" + filterEnabled);
                // The callback keeps the event so stored records can take its time, organization
                // and place.
                new PushDetailRestClient<ContentDescriptor[]>(this.restClient).post(path, event, ContentDescriptor[].class, new PlaceContentCallback(this, event));
			} catch (ServiceException ex) {
			// the request is dropped; no place content is delivered
			}
		}
	}

	/**
	 * Fetches the descriptor named by the push event's content UUID, which PushContentCallback
	 * adds to push content and delivers; skipped when communications are disabled.
	 */
	@Override
	public final void fetchPushContent(PushEvent event) {
		if (!this.properties.isCommunicationsDisabled()) {
			ObjectRestClient<ContentDescriptor> getContent = new ObjectRestClient<ContentDescriptor>(restClient);
			String path = pathBuilder.buildPath("content", event.getContentUUID());
			getContent.get(path, ContentDescriptor.class, new PushContentCallback(this, event));
		}
	}
	
	/**
	 * Turns an instant push into deliverable content without a network call; events whose action
	 * tag is null or only whitespace are dropped.
	 */
	@Override
	public final void handlePushContent(PushEvent event) {
		if (event.getActionTag() != null && event.getActionTag().trim().length() > 0) {
			Long organizationId = applicationInfo.getOrganizationId();
			PushEventContent content = new PushEventContent();
			content.setPushEvent(event);
			content.setOrganizationId(organizationId);
			ContentDescriptor contentDescriptor = new ContentDescriptor();
			// The push's content UUID serves as both campaign ID and descriptor UUID.
			contentDescriptor.setCampaignId(event.getContentUUID());
			contentDescriptor.setUuid(event.getContentUUID());
			contentDescriptor.setDescription(event.getDescription());
			contentDescriptor.setTitle(event.getTitle());
			ContentAttributes attributes = new ContentAttributes();
			// The action tag reaches listeners as a content attribute under the key "XD".
			attributes.add("XD", event.getActionTag());
			contentDescriptor.setContentAttributes(attributes);
			content.addContentDescriptor(contentDescriptor);
			deliverContent(content);
		}
	}
	
	@Override
	public final void handleUserContextEvent(UserContextEvent userContextEvent) {
		// User context events skip conversion and analytics and go straight to the channel.
		this.userContextChannel.publish(userContextEvent);
	}
	
	/**
	 * Shared delivery path for push and place content. Content with no descriptors is ignored
	 * entirely: nothing is published, logged or passed to listeners.
	 */
	void deliverContent(EventContent content) {
		if (!content.getContentDescriptors().isEmpty()) {
			// The whole content is published once, before the per-descriptor analytics events.
			this.userContextChannel.publish(this.eventConverter.convert(content));
			for (ContentDescriptor contentDescriptor : content.getContentDescriptors()) {
				ClientEvent event = new ClientEvent();
				Map<String, String> attributes = event.getAttributes();
				event.setType(EventType.CONTENT.CONTENT_DELIVERED.name());
				attributes.put(AttributeType.CONTENT.CONTENT_ID.name(), contentDescriptor.getUuid());
				// Trigger attributes depend on the content type: TIME adds only the trigger type,
				// PLACE adds the place ID and trigger type, and any other type adds neither. Place
				// content must carry a place ID, since toString is called on it.
				if (Trigger.TYPE.TIME.name().equals(content.getType())) {
					attributes.put(AttributeType.CONTENT.TRIGGER_TYPE.name(), Trigger.TYPE.TIME.name());
				} else if (Trigger.TYPE.PLACE.name().equals(content.getType())) {
					attributes.put(AttributeType.CONTENT.TRIGGER_ID.name(), content.getPlaceId().toString());
					attributes.put(AttributeType.CONTENT.TRIGGER_TYPE.name(), Trigger.TYPE.PLACE.name());
				}
				eventSender.logClientEvent(event);
			}
			// Listeners are told only after every descriptor's event has gone to logClientEvent.
			notifyListeners(content); // report as new content received
		}	
	}
	
	/**
	 * Logs one CONTENT_DELIVERED analytics event per descriptor, marked with trigger type QUERIED
	 * and no trigger ID.
	 */
	private void reportQueriedContent(List<ContentDescriptor> contentDescriptors) {
		for (ContentDescriptor contentDescriptor : contentDescriptors) {
			ClientEvent event = new ClientEvent();
			Map<String, String> attributes = event.getAttributes();
			event.setType(EventType.CONTENT.CONTENT_DELIVERED.name());
			attributes.put(AttributeType.CONTENT.CONTENT_ID.name(), contentDescriptor.getUuid());
			attributes.put(AttributeType.CONTENT.TRIGGER_TYPE.name(), Trigger.TYPE.QUERIED.name());
			eventSender.logClientEvent(event);
		
		}
	}
	
	/**
	 * Caches one record per descriptor under its campaign ID, stamped with the place event's time,
	 * organization and place, and passes the descriptor's expiry to the cache.
	 */
	protected final void storeRecords(OrganizationPlaceEvent event, List<ContentDescriptor> contentDescriptors) {
		for (ContentDescriptor contentDescriptor : contentDescriptors) {
			ContentRecord record = new ContentRecord();
			record.setContentDescriptor(contentDescriptor);
			record.setEventTime(event.getTime());
			record.setOrganizationId(event.getOrganizationId());
			record.setPlaceId(event.getPlaceId());
			// The display count carries over from any record already cached under the same
			// campaign ID.
			ContentRecord existingRecord = contentCache.get(contentDescriptor.getCampaignId());
			Integer displayCount = 0;
			if (existingRecord != null) {
				displayCount = existingRecord.getDisplayCount();
			}
			// Counts start at 1. For example, an existing record showing 2 displays yields 3, and
			// a missing record or a null count yields 1.
			record.setDisplayCount((displayCount == null ? 0 : displayCount) + 1);
			// A descriptor without an expiry value is stored with 0.
			Long expires = contentDescriptor.getExpires() == null ? 0L : contentDescriptor.getExpires();
			contentCache.put(contentDescriptor.getCampaignId(), record, expires);
		}
	}

	@Override
	public final void registerContentListener(ServiceLifecycle<EventContent> listener) {
		addListener(listener);
	}

	/**
	 * Reset drops every cached record through the same path as clearCache.
	 */
	@Override
	public final void reset() {
		clearCache();
	}

	@Override
	public final void clearCache() {
		contentCache.clear();
	}
}
