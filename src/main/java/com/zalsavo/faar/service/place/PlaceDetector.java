/*
 * Keeps the bubble, which is the area around the device together with its organization places.
 * onLocation feeds each fix to the estimator and fetches a bubble when none is held or the
 * estimate lies outside it. dispatch and getOrganizationPlaces fetch on behalf of a caller. fetch
 * needs an estimate and geofencing switched on. If no estimate is held, it asks the location
 * monitor to refresh instead, and the resulting fix re-enters through onLocation. done stores the
 * result and starts beacon scanning when the bubble holds places, or stops scanning otherwise. The
 * fetching flag, guarded by this object's lock, keeps background fetches from overlapping.
 */
package com.zalsavo.faar.service.place;

import android.location.Location;

import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.protocol.OrganizationPlace;
import com.zalsavo.faar.protocol.PlaceBubble;
import com.zalsavo.faar.protocol.User;
import com.zalsavo.faar.service.EndpointUrls;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.cache.privateapi.ContentCache;
import com.zalsavo.faar.service.location.LocationEvent;
import com.zalsavo.faar.service.location.LocationMonitor;
import com.zalsavo.faar.service.location.estimate.LocationEstimator;
import com.zalsavo.faar.service.location.geofence.GeofenceControl;
import com.zalsavo.faar.service.rest.privateapi.ObjectRestClient;
import com.zalsavo.faar.service.user.UserListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Place detection of server mode: holds the bubble, the area around the device with the organization
 * places in it, fetched from the backend for the estimated location and fetched again once the device
 * leaves it. While the bubble holds places, a beacon seen for the first time asks the location monitor
 * for a fresh fix. Nothing is fetched while the geofence control has geofencing off.
 */
public class PlaceDetector implements CallbackDispatcher, UserListener {
	private final EndpointUrls urls;
	private final BeaconScanner scanner;
	private final BeaconStore beacons;
	private final LocationEstimator estimator;
	private final ObjectRestClient<PlaceBubble> bubbleClient;
	private final ContentCache cache;
	private final AppUtils clock;
	/**
	 * Geofencing counts as on only if every control says so. With no controls registered it counts
	 * as on.
	 */
	private final List<GeofenceControl> listeners = new CopyOnWriteArrayList<GeofenceControl>();
	private volatile PlaceBubble bubble;
	private volatile LocationMonitor locationMonitor;
	/**
	 * Guarded by this object's lock, so it is only read or written inside a synchronized block.
	 */
	private boolean fetching;

	public PlaceDetector(EndpointUrls urls, BeaconScanner scanner, BeaconStore beacons, LocationEstimator estimator,
			ObjectRestClient<PlaceBubble> bubbleClient, ContentCache cache, AppUtils clock) {
		this.urls = urls;
		this.scanner = scanner;
		this.beacons = beacons;
		this.estimator = estimator;
		this.bubbleClient = bubbleClient;
		this.cache = cache;
		this.clock = clock;
	}

	public final void setLocationMonitor(LocationMonitor monitor) {
		this.locationMonitor = monitor;
	}

	@Override
	public final void addListener(GeofenceControl listener) {
		listeners.add(listener);
	}

	/** A new fix from the location monitor: a bubble is fetched when none is held or the fix left it. */
	public final void onLocation(LocationEvent event) {
		estimator.update(event);
		PlaceBubble held = bubble;
		// The estimate may be the held fix rather than this event when the estimator rejects the
		// event. contains answers false for a bubble lacking a center or radius, so such a bubble
		// is fetched again on every fix.
		if (held == null || !contains(held, estimator.getEstimate())) {
			fetch(null);
		}
	}

	@Override
	public final void dispatch(final ServiceCallback<?> callback) {
		fetch(new ServiceCallback<PlaceBubble>() {
			@Override
			public void success(PlaceBubble fetched) {
				// The caller learns only the outcome, never the bubble.
				callback.success(null);
			}

			@Override
			public void failure(int code, String reason) {
				callback.failure(code, reason);
			}
		});
	}

	@Override
	public final void getOrganizationPlaces(final ServiceCallback<List<OrganizationPlace>> callback) {
		PlaceBubble held = bubble;
		if (held != null) {
			// A held bubble is answered from memory, without fetching, however far the device has
			// moved.
			callback.success(places(held));
			return;
		}
		fetch(new ServiceCallback<PlaceBubble>() {
			@Override
			public void success(PlaceBubble fetched) {
				callback.success(places(fetched));
			}

			@Override
			public void failure(int code, String reason) {
				callback.failure(code, reason);
			}
		});
	}

	/** Another user: the bubble, the beacons seen and the cached data were the previous user's. */
	@Override
	public final void onUserChanged(User user) {
		// With the bubble cleared, the next fix fetches a new one for the new user.
		bubble = null;
		scanner.stop();
		beacons.clear();
		cache.clear();
	}

	private void fetch(final ServiceCallback<PlaceBubble> callback) {
		LocationEvent at = estimator.getEstimate();
		if (at == null || !isGeofencingEnabled()) {
			LocationMonitor monitor = locationMonitor;
			// Without an estimate, a refresh is asked for. The caller still gets success, with the
			// held bubble, which may be null.
			if (at == null && monitor != null) {
				monitor.refresh();
			}
			if (callback != null) {
				callback.success(bubble);
			}
			return;
		}
		synchronized (this) {
			// Only background fetches give way to one in progress. A caller's fetch always runs
			// and sets the flag again.
			if (fetching && callback == null) {
				return;
			}
			fetching = true;
		}
		String url;
		try {
			// For example, an estimate at 52.1, 4.3 appends "?latitude=52.1&longitude=4.3". An
			// exception from getUrl is reported through done as failure 10000.
			url = urls.getUrl("placebubble") + "?latitude=" + at.getLatitude() + "&longitude=" + at.getLongitude();
		} catch (RuntimeException e) {
			done(null, callback, e);
			return;
		}
		bubbleClient.get(url, PlaceBubble.class, new ServiceCallback<PlaceBubble>() {
			@Override
			public void success(PlaceBubble fetched) {
				done(fetched, callback, null);
			}

			@Override
			public void failure(int code, String reason) {
				// A failed request leaves the held bubble and the scanner as they were.
				synchronized (PlaceDetector.this) {
					fetching = false;
				}
				if (callback != null) {
					callback.failure(code, reason);
				}
			}
		});
	}

	private void done(PlaceBubble fetched, ServiceCallback<PlaceBubble> callback, RuntimeException error) {
		synchronized (this) {
			fetching = false;
		}
		if (error != null) {
			if (callback != null) {
				callback.failure(10000, error.getMessage());
			}
			return;
		}
		// Replaced even by null, which makes the next fix fetch again.
		bubble = fetched;
		if (fetched != null && !places(fetched).isEmpty()) {
			// BeaconScanner.start does nothing while a scan runs, so the listener from the first
			// start stays in use.
			scanner.start(new BeaconScanner.SightingListener() {
				@Override
				public void onBeaconSeen(String address) {
					LocationMonitor monitor = locationMonitor;
					// add answers true only after a gap of over ten minutes, so a beacon seen
					// without such a gap asks for only one fix.
					if (beacons.add(address, clock.currentTimeMillis()) && monitor != null) {
						monitor.refresh();
					}
				}
			});
		} else {
			scanner.stop();
		}
		if (callback != null) {
			callback.success(fetched);
		}
	}

	private boolean isGeofencingEnabled() {
		for (GeofenceControl listener : listeners) {
			if (!listener.isGeofencingEnabled()) {
				return false;
			}
		}
		return true;
	}

	private static List<OrganizationPlace> places(PlaceBubble bubble) {
		// Copied, so callers cannot change the bubble's own list.
		return bubble == null || bubble.getPlaces() == null ? Collections.<OrganizationPlace>emptyList()
				: new ArrayList<OrganizationPlace>(bubble.getPlaces());
	}

	private static boolean contains(PlaceBubble bubble, LocationEvent at) {
		if (bubble.getLatitude() == null || bubble.getLongitude() == null || bubble.getRadius() == null) {
			return false;
		}
		float[] distance = new float[1];
		// distanceBetween writes the distance in metres into distance[0], and that value is
		// compared with the radius as it stands.
		Location.distanceBetween(bubble.getLatitude(), bubble.getLongitude(), at.getLatitude(), at.getLongitude(), distance);
		return distance[0] <= bubble.getRadius();
	}
}
