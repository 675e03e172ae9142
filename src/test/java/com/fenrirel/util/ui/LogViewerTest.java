package com.fenrirel.util.ui;

import static org.junit.Assert.assertEquals;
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

		File[] files = new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getPackageName()).listFiles();
		String written = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
		assertTrue(written.contains("ferry arrived"));

		controller = Robolectric.buildActivity(LogViewer.class).setup();
		ListView list = controller.get().getListView();
		shadowOf(Looper.getMainLooper()).idle();
		int shown = list.getAdapter().getCount();
		android.view.View row = list.getAdapter().getView(shown - 1, null, list);
		assertEquals("Harbour", ((TextView) row.findViewById(R.id.log_logger)).getText().toString());
		assertEquals("{\n    \"berth\": 3\n}", ((TextView) row.findViewById(R.id.log_message)).getText().toString());

		LogCapture.capture("WARN", "com.example.Museum", "closing soon");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown + 1, list.getAdapter().getCount());
		row = list.getAdapter().getView(shown, null, list);
		assertEquals("closing soon", ((TextView) row.findViewById(R.id.log_message)).getText().toString());
	}

	@Test
	public void showsTheSdksOwnLoggerLines() {
		LogCapture.saveForUI(true);
		AppUtils.newLogger("com.drasano.gimbalproximity.core.visit2.ProximityVisitManager").info("visit {} arrived", "Kirke");

		controller = Robolectric.buildActivity(LogViewer.class).setup();
		ListView list = controller.get().getListView();
		shadowOf(Looper.getMainLooper()).idle();
		android.view.View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals("ProximityVisitManager", ((TextView) row.findViewById(R.id.log_logger)).getText().toString());
		assertEquals("visit Kirke arrived", ((TextView) row.findViewById(R.id.log_message)).getText().toString());
	}
}
