/*
 * Tests LogViewer against the static LogCapture, whose switches and listeners outlive each test.
 * tearDown therefore destroys the activity and turns both capture modes off. The first test
 * captures to a file and to the UI, then opens the viewer and checks that rows are "simple logger:
 * message", with JSON messages indented. It also checks that a later capture is added once the
 * main looper idles. The second test holds a capture on another thread inside a listener while the
 * viewer opens on the test thread, and expects no exception. The third checks lines from a logger
 * made by AppUtils.newLogger.
 */
package com.fenrirel.util.ui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrirel.util.AppUtils;
import com.fenrirel.util.log.LogCapture;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import lt.quabetor.android.korstogsbyen_kalundborg.R;

@RunWith(RobolectricTestRunner.class)
public class LogViewerTest {
	private ActivityController<LogViewer> controller;

	@After
	public void tearDown() {
		// Every test assigns controller, so this always has an activity to destroy.
		controller.destroy();
		LogCapture.saveForUI(false);
		LogCapture.saveToFile(false);
	}

	@Test
	public void listsCapturedEntriesAndFollowsNewOnes() throws Exception {
		LogCapture.setAppContext(RuntimeEnvironment.getApplication());
		LogCapture.saveToFile(true);
		LogCapture.saveForUI(true);
		LogCapture.capture("INFO", "com.example.Harbour", "ferry arrived");
		LogCapture.capture("ERROR", "com.example.Harbour", "{\"berth\":3}");

		// Log files go in a directory named after the package under external storage; the test
		// reads whichever file is listed first.
		File[] files = new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getPackageName()).listFiles();
		String written = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
		assertTrue(written.contains("ferry arrived"));

		controller = Robolectric.buildActivity(LogViewer.class).setup();
		ListView list = controller.get().getListView();
		// Runs posted list updates on the main looper before the adapter is counted.
		shadowOf(Looper.getMainLooper()).idle();
		int shown = list.getAdapter().getCount();
		// The ERROR message {"berth":3} appears pretty-printed with a four-space indent, after the
		// logger's simple name.
		assertTrue(rows(list).contains("Harbour: {\n    \"berth\": 3\n}"));

		LogCapture.capture("WARN", "com.example.Museum", "closing soon");
		shadowOf(Looper.getMainLooper()).idle();
		// shown was counted before this capture, so rows from index shown onward must include the
		// new entry.
		assertTrue(list.getAdapter().getCount() > shown);
		assertTrue(rows(list).subList(shown, list.getAdapter().getCount()).contains("Museum: closing soon"));
	}

	@Test
	public void aViewerOpenedWhileAnotherThreadCapturesAnEntryLeavesThatCaptureWhole() throws Exception {
		// The listener watches this thread's state to see whether the viewer is blocked waiting on
		// the capture.
		final Thread ui = Thread.currentThread();
		final CountDownLatch capturing = new CountDownLatch(1);
		final CountDownLatch opened = new CountDownLatch(1);
		// Holds the capture until the viewer is open, or until the viewer waits for the capture.
		LogCapture.LogListener holding = (entry, history) -> {
			// Tells the test thread that the background capture is now inside the listener.
			capturing.countDown();
			// Parks 20 ms at a time, at most 250 times, about 5 seconds. It stops as soon as the
			// viewer has opened or the test thread is BLOCKED, so a lock wait shows up instead of
			// hanging.
			for (int i = 0; entry != null && i < 250 && opened.getCount() > 0 && ui.getState() != Thread.State.BLOCKED; i++) {
				LockSupport.parkNanos(20000000L);
			}
		};
		// An array so the lambda can hand back a throwable to the test thread.
		final Throwable[] failed = {null};
		Thread background = new Thread(() -> {
			try {
				LogCapture.capture("INFO", "com.example.Harbour", "ferry arrived");
			} catch (Throwable t) {
				failed[0] = t;
			}
		});
		LogCapture.saveForUI(true);
		LogCapture.addListener(holding);
		background.start();
		// Makes sure the viewer opens while the capture is mid-listener.
		assertTrue(capturing.await(5, TimeUnit.SECONDS));
		controller = Robolectric.buildActivity(LogViewer.class).setup();
		// Lets the held listener return, so the background capture can finish.
		opened.countDown();
		background.join(5000);
		// Listeners are static, so removing this one keeps it out of later tests.
		LogCapture.removeListener(holding);
		// Any throwable from the background capture, not only a failed assertion, fails the test.
		assertNull(failed[0]);
	}

	/** Each row's logger and message (the background jobs that earlier tests started may log lines of their own). */
	private static List<String> rows(ListView list) {
		// getView is called with a null convertView, so each row is inflated fresh and read from
		// its log_logger and log_message views.
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.log_logger)).getText() + ": " + ((TextView) row.findViewById(R.id.log_message)).getText());
		}
		return rows;
	}

	@Test
	public void showsTheSdksOwnLoggerLines() {
		LogCapture.saveForUI(true);
		// The "{}" is filled with "Kirke", and the row shows only the simple name
		// ProximityVisitManager.
		AppUtils.newLogger("com.drasano.gimbalproximity.core.visit.ProximityVisitManager").info("visit {} arrived", "Kirke");

		controller = Robolectric.buildActivity(LogViewer.class).setup();
		ListView list = controller.get().getListView();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(rows(list).contains("ProximityVisitManager: visit Kirke arrived"));
	}
}
