/*
 * Runs the real LocationMonitorLoop thread with a real dispatcher, sensors, listener registry and
 * interval policy under Robolectric. Each test starts the loop, queues one current GPS fix and
 * watches either what the dispatcher's listeners receive or the state of the wake lock. tearDown
 * stops the loop so its thread does not outlive the test.
 */
package com.zalsavo.faar.service.location;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.PowerManager;

import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.service.AlarmScheduler;
import com.zalsavo.faar.service.location.policy.IntervalPolicy;
import com.zalsavo.faar.service.location.sensors.DeviceSensors;
import com.zalsavo.faar.service.location.sensors.LocationSensors;
import com.zalsavo.faar.service.sensor.ListenerRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The location monitor's thread: its passes over the queued fixes and its sleeps between them. */
@RunWith(RobolectricTestRunner.class)
public class LocationMonitorLoopTest {
	/**
	 * The same dispatcher goes to both the interval policy and the loop, so listeners added by a
	 * test receive what the loop dispatches.
	 */
	private final EventDispatcher dispatcher = new EventDispatcher();
	private LocationMonitorLoop monitor;

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		ListenerRegistry registry = new ListenerRegistry(new DeviceSensors(app));
		IntervalPolicy policy = new IntervalPolicy(registry, dispatcher);
		monitor = new LocationMonitorLoop(dispatcher, new LocationSensors(app, policy), registry, app, new AlarmScheduler(app),
				new AppUtils(), policy);
	}

	@After
	public void tearDown() {
		monitor.stop();
	}

	/**
	 * Starts the loop before queuing, so the fix reaches a running thread; its time is now, so the
	 * fix is current.
	 */
	private void startWithAFix() {
		monitor.start();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(55.68);
		fix.setLongitude(11.08);
		fix.setTime(System.currentTimeMillis());
		monitor.addEvent(new LocationEvent(fix));
	}

	@Test
	public void aFastUpdateAskedForWhileAPassDispatchesRunsRightAfterIt() throws Exception {
		final LinkedBlockingQueue<LocationEvent> received = new LinkedBlockingQueue<LocationEvent>();
		// Only the first delivery requests a fast update, and it does so while that pass is still
		// dispatching. The request must trigger another pass soon after, which hands the same fix
		// out again.
		dispatcher.addListener(event -> {
			if (received.isEmpty()) {
				monitor.requestFastUpdate(); // a screen of the app is shown as the fix comes in
			}
			received.add(event);
		});
		startWithAFix();
		// Allows 5 seconds for the first pass and then 3 more for the fast pass.
		assertNotNull(received.poll(5, TimeUnit.SECONDS));
		assertNotNull("the fast pass hands the fix out again", received.poll(3, TimeUnit.SECONDS));
	}

	@Test
	public void aPassWhoseListenerFailsLetsTheWakeLockGo() throws Exception {
		final CountDownLatch failed = new CountDownLatch(1);
		// The listener counts down and then throws, so the pass fails after it has started
		// dispatching.
		dispatcher.addListener(event -> {
			failed.countDown();
			throw new IllegalStateException("listener failed");
		});
		startWithAFix();
		assertTrue(failed.await(5, TimeUnit.SECONDS));
		// Takes the newest wake lock Robolectric has recorded and polls up to 100 times at 20 ms
		// for its release.
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		for (int i = 0; i < 100 && wakeLock.isHeld(); i++) Thread.sleep(20);
		assertFalse(wakeLock.isHeld());
	}
}
