/*
 * Tests ContentServiceImpl against a local backend on a free port with the content routes
 * installed. It covers search, place events that fetch content and build per-organization history,
 * cache clearing, and both kinds of push intent. setUp registers a listener that puts every
 * delivered EventContent into a blocking queue. Delivery happens off the test thread, so tests
 * poll that queue with a timeout.
 */
package com.zalsavo.faar.service.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.zalsavo.faar.protocol.OrganizationPlaceEvent;
import com.zalsavo.faar.protocol.PushEvent;
import com.zalsavo.faar.protocol.content.ContentDescriptor;
import com.zalsavo.faar.protocol.content.ContentDescriptorHistory;
import com.zalsavo.faar.protocol.content.ContentFilter;
import com.zalsavo.faar.protocol.content.EventContent;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.ServiceLifecycle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import backend.ContentRoutes;

@RunWith(RobolectricTestRunner.class)
public class ContentServiceImplTest {
	private Backend backend;
	private ContentServiceImpl service;
	/**
	 * Filled by the listener from setUp; each poll waits at most 10 seconds, and a null means
	 * nothing arrived.
	 */
	private final LinkedBlockingQueue<EventContent> delivered = new LinkedBlockingQueue<EventContent>();

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port; backend.url() then passes it to the fixture.
		backend = new Backend().start(0);
		ContentRoutes.install(backend);
		Application app = RuntimeEnvironment.getApplication();
		service = ContentFixture.create(app, backend.url());
		service.registerContentListener(new ServiceLifecycle<EventContent>() {
			@Override
			public void onEvent(EventContent content) {
				delivered.add(content);
			}
		});
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void searchAndPlaceEventGiveTheBackendsContentAndFillTheHistory() throws Exception {
		ContentFilter filter = new ContentFilter();
		// One search attribute, category=travel; for it the test expects exactly one descriptor,
		// c-300.
		filter.setSearchAttributes(Collections.<String, List<Object>>singletonMap("category", Arrays.<Object>asList("travel")));
		final LinkedBlockingQueue<List<ContentDescriptor>> found = new LinkedBlockingQueue<List<ContentDescriptor>>();
		service.searchContent(filter, new ServiceCallback<List<ContentDescriptor>>() {
			@Override
			public void success(List<ContentDescriptor> result) {
				found.add(result);
			}

			@Override
			public void failure(int errorCode, String errorMessage) {
			}
		});
		// poll returns null after 10 seconds, and the size call on the next line then fails the
		// test.
		List<ContentDescriptor> result = found.poll(10, TimeUnit.SECONDS);
		assertEquals(1, result.size());
		assertEquals("c-300", result.get(0).getUuid());

		// Sends two events for organization 7: time 1000 at place 11, then time 2000 at place 12.
		// Each must deliver one PLACE content before the next event is sent.
		for (long time : new long[] {1000L, 2000L}) {
			OrganizationPlaceEvent event = new OrganizationPlaceEvent();
			event.setOrganizationId(ContentFixture.ORGANIZATION_ID);
			event.setPlaceId(time == 1000L ? 11L : 12L);
			event.setTime(time);
			service.getPlaceEventListener().onEvent(event);
			EventContent content = delivered.poll(10, TimeUnit.SECONDS);
			assertEquals("PLACE", content.getType());
		}
		OrganizationPlaceEvent elsewhere = new OrganizationPlaceEvent(); // another organization's app at this place
		elsewhere.setOrganizationId(8L);
		elsewhere.setPlaceId(11L);
		elsewhere.setTime(3000L);
		service.getPlaceEventListener().onEvent(elsewhere);
		// Waits up to 100 times 50 ms for three content-place requests, then 500 ms more so the
		// service can store what the last one returned.
		for (int i = 0; i < 100 && backend.received("content-place").size() < 3; i++) Thread.sleep(50);
		Thread.sleep(500);
		// Organization 8's event must leave no history under organization 8.
		assertTrue(service.getContentHistory(8L).isEmpty());
		List<ContentDescriptorHistory> history = service.getContentHistory(ContentFixture.ORGANIZATION_ID);
		// Organization 7's history has two descriptors, most recent delivery first: c-200 was
		// delivered at both places, last at 2000, and c-100 at one.
		assertEquals(2, history.size());
		assertEquals("c-200", history.get(0).getContentDescriptor().getUuid());
		assertEquals(2, history.get(0).getDeliveredToUserCount());
		assertEquals(2000L, history.get(0).getLastDeliveryTime());
		assertEquals("c-100", history.get(1).getContentDescriptor().getUuid());
		assertEquals(1, history.get(1).getDeliveredToUserCount());

		// Clearing the cache also empties the content history.
		service.clearCache();
		assertTrue(service.getContentHistory(ContentFixture.ORGANIZATION_ID).isEmpty());
	}

	@Test
	public void pushIntentsOfBothKindsDeliverTheirContent() throws Exception {
		// The receiver is given the service directly, so content from push intents reaches the
		// same listener as place content.
		GetInstantPushReceiver receiver = new GetInstantPushReceiver(RuntimeEnvironment.getApplication(), service);
		// NT "IC" carries the whole content in extras: title, description, content id and the
		// extra XD, which must appear among the descriptor's content attributes.
		Intent instant = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("NT", "IC").putExtra("TL", "Boat race").putExtra("DESC", "Starts at noon")
				.putExtra("CID", "c-900").putExtra("XD", "open-race");
		receiver.onReceive(RuntimeEnvironment.getApplication(), instant);
		EventContent content = delivered.poll(10, TimeUnit.SECONDS);
		ContentDescriptor d = content.getContentDescriptors().get(0);
		assertEquals("Boat race", d.getTitle());
		assertEquals("open-race", d.getContentAttributes().get("XD"));

		// NT "TC" carries only the content id, so the expected title comes from outside the
		// intent; the delivered content has type TIME.
		Intent timed = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("NT", "TC").putExtra("CID", "c-100");
		receiver.onReceive(RuntimeEnvironment.getApplication(), timed);
		content = delivered.poll(10, TimeUnit.SECONDS);
		assertEquals("TIME", content.getType());
		assertEquals("Harbour festival", content.getContentDescriptors().get(0).getTitle());
	}
}
