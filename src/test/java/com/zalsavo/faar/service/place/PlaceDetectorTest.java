/*
 * Runs PlaceDetector against a local backend with the place routes installed, using real beacon,
 * cache and REST components. Each location fix is followed by placeIds, which makes the detector
 * fetch and then reports which organization places it holds. The backend is told that user 5's
 * application belongs to organization 7, so only that organization's places count.
 */
package com.zalsavo.faar.service.place;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.location.Location;

import backend.Backend;
import backend.PlacesRoutes;

import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.protocol.OrganizationPlace;
import com.zalsavo.faar.protocol.PlaceBubble;
import com.zalsavo.faar.service.EndpointUrls;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.cache.privateapi.ContentCache;
import com.zalsavo.faar.service.location.LocationEvent;
import com.zalsavo.faar.service.location.estimate.LocationEstimator;
import com.zalsavo.faar.service.rest.privateapi.HttpRestApiClient;
import com.zalsavo.faar.service.rest.privateapi.ObjectRestClient;
import com.zalsavo.faar.service.rest.privateapi.UserAgentBuilder;
import com.zalsavo.faar.service.user.OneUser;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlaceDetectorTest {
	private Backend backend;

	@After
	public void stop() {
		backend.stop();
	}

	@Test
	public void placesFollowTheBubbleAroundTheDevice() throws Exception {
		// The fixed port matches the URL built from Backend.PORT below.
		backend = new Backend().start(Backend.PORT);
		PlacesRoutes.install(backend);
		backend.keep("organizations 5", "7"); // user 5's application is organization 7's, as CoreRoutes keeps it at registration
		Context context = RuntimeEnvironment.getApplication();
		EndpointUrls urls = new EndpointUrls("http://127.0.0.1:" + Backend.PORT + "/");
		urls.setUserService(new OneUser(5));
		PlaceDetector detector = new PlaceDetector(urls, new BeaconScanner(context), new BeaconStore(context),
				new LocationEstimator(), new ObjectRestClient<PlaceBubble>(new HttpRestApiClient(new DefaultHttpClient(new ThreadSafeClientConnManager()), // pooled, as the app's
						new UserAgentBuilder(context)).getRestApi()), new ContentCache(context), new AppUtils());

		// A fix near 55.68, 11.088 must yield organization 7's places 11 and 12.
		detector.onLocation(fix(55.68, 11.088, 1000));
		assertEquals("[11, 12]", placeIds(detector));

		// At 55.0, 11.0 organization 7 has no place, so the list must be empty.
		detector.onLocation(fix(55.0, 11.0, 2000));
		assertEquals("[]", placeIds(detector)); // only organization 8's place is there
	}

	/**
	 * The dispatch callback counts the latch down on success; on failure it throws an
	 * AssertionError. The latch waits at most 10 seconds and its result is ignored. The ids are
	 * read right after getOrganizationPlaces returns, so the string includes only places that
	 * callback delivered before returning.
	 */
	private static String placeIds(PlaceDetector detector) throws InterruptedException {
		final CountDownLatch fetched = new CountDownLatch(1);
		detector.dispatch(new ServiceCallback<Object>() {
			@Override
			public void success(Object result) {
				fetched.countDown();
			}

			@Override
			public void failure(int code, String reason) {
				throw new AssertionError(code + " " + reason);
			}
		});
		fetched.await(10, TimeUnit.SECONDS);
		final List<Long> ids = new ArrayList<Long>();
		detector.getOrganizationPlaces(new ServiceCallback<List<OrganizationPlace>>() {
			@Override
			public void success(List<OrganizationPlace> places) {
				for (OrganizationPlace p : places) {
					ids.add(p.getId());
				}
			}

			@Override
			public void failure(int code, String reason) {
			}
		});
		return ids.toString();
	}

	/**
	 * Uses the literal provider name "gps"; the fix time is what orders the calls.
	 */
	private static LocationEvent fix(double lat, double lng, long time) {
		Location l = new Location("gps");
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(time);
		return new LocationEvent(l);
	}
}
