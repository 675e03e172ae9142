/*
 * Drives the engine host through device and online-service commands and checks the messages the
 * app sends back to the engine. Each test starts a fresh EngineHost and sends engine commands with
 * h.send. It feeds simulated device events through Input scripts whose lines start with @, and
 * both calls return the messages sent to the engine in reply. Shadows for location, camera,
 * context and service stand in for the device, while ShadowESVGThread records traffic in both
 * directions. Static state a test changes, such as the engine's SDK version, is put back before
 * that test ends.
 */
package lt.quabetor.android.esvg;

import android.os.Build;

import com.drasano.gimbalproximity.ProximityTestSupport;
import com.drasano.gimbalproximity.core.registry.ComponentRegistry;

import enginehost.EngineHost;
import enginehost.Input;
import enginehost.ShadowDeviceCamera;
import enginehost.ShadowDeviceContext;
import enginehost.ShadowDeviceLocationManager;
import enginehost.ShadowDeviceService;
import enginehost.ShadowESVGThread;

import lt.quabetor.android.lifepilot.LPBTProxy;
import lt.quabetor.android.lifepilot.LPCoor;
import lt.quabetor.android.lifepilot.LPCoorListener;
import lt.quabetor.android.lifepilot.LPGPSUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The engine's camera, audio, location, sensor, radio and online-service commands, each group driven from the start as the engine gives them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowDeviceLocationManager.class, ShadowDeviceCamera.class, ShadowDeviceContext.class, ShadowDeviceService.class })
public class DeviceAndServiceCommandsTest
{
	// Started fresh in start and stopped in stop, so no engine thread or queued message outlives a
	// test.
	private EngineHost h;
	// Runs @-prefixed device scripts against h and returns what the engine was sent in answer.
	private Input in;

	@Before
	public void start()
	{
		h = EngineHost.start();
		in = new Input(h);
	}

	@After
	public void stop()
	{
		h.stop();
	}

	// Drops file-logging messages so assertions compare only the commands meant for the engine,
	// kept in the order they were sent.
	private static List<String> engineOnly(List<String> aSent)
	{
		List<String> out = new ArrayList<String>();
		for (String s : aSent)
			if (!s.startsWith("logtofile#"))
				out.add(s);
		return out;
	}

	@Test
	public void inAppCamera()
	{
		// The preview size is answered through the named callback OnS as width;height;.
		assertEquals(Collections.singletonList("piccam#tellSize#OnS('640;480;')"), engineOnly(h.send("piccam#getPreviewSize#OnS")));
		h.send("piccam#preview#0;0");
		String pic = h.homeDir + "shot.jpg";
		// Shooting reports focusing before the picture is taken, and the JPEG must be written to
		// the given path.
		assertEquals(Arrays.asList("piccam#focusing#blah", "piccam#pictureTaken#blah"), engineOnly(h.send("piccam#shoot#" + pic)));
		assertTrue(new File(pic).length() > 0);
		h.send("piccam#resumePreview");
		assertEquals(Collections.singletonList("renderYUVBufferOnce#460800#460800#640"), engineOnly(h.send("screenRecorder#takeScreenshot")));
		h.send("imageRecognition#start");
		assertTrue(h.thread().iImageRecognition);
		h.send("piccam#stopPreview");
		// Stopping the preview releases the camera, and after that a screenshot only resumes the
		// recorder instead of rendering a frame.
		assertNull(h.camera());
		assertEquals(Collections.singletonList("screenRecorder#resume"), h.send("screenRecorder#takeScreenshot"));
		// on SDK 4 and older the camera is asked for the size as it is, and previews too
		eSVGThread.SWVersion = 4;
		try
		{
			h.send("piccam#preview#0;0");
		}
		finally
		{
			// SWVersion is static, so it is restored in finally even if the send throws, which
			// keeps later tests on the real SDK level.
			eSVGThread.SWVersion = Build.VERSION.SDK_INT;
		}
		assertTrue(shadowOf(h.camera()).isPreviewing());
	}

	@Test
	public void audioRecorderAndPlayer() throws Exception
	{
		String f = h.homeDir + "rec.amr";
		h.send("audioRecorder#record#" + f);
		h.send("audioRecorder#stop");
		// Leaves an empty file at the recording path before playback starts.
		new FileOutputStream(f).close();
		h.send("audioRecorder#play#" + f + "#OnPlayed");
		h.send("audioRecorder#pause");
		// continue after a paused playback plays on (not a new recording over the file)
		assertEquals(Collections.singletonList("audioRecorder#play_finished#OnPlayed#" + f), h.send("audioRecorder#continue", 600));
		h.send("audioRecorder#unload");
		// After unloading the recorder, the separate audio player plays the same file and reports
		// finished.
		assertEquals(Collections.singletonList("audioPlayer#finished"), h.send("audioPlayer#playfile#" + f + "#1", 600));
		h.send("audioPlayer#playfile#" + f + "#1");
		h.send("audioPlayer#pause");
		h.send("audioPlayer#volume#5");
		// a new file after a pause plays too
		assertEquals(Collections.singletonList("audioPlayer#finished"), h.send("audioPlayer#playfile#" + f + "#1", 600));
		h.send("audioMixer#event");
		h.send("videoAudio#play");
	}

	@Test
	public void locationFixesAndProviderChanges()
	{
		h.send("nokia_lbs#start");
		// A fix of 55.68, 11.08 arrives scaled by a million as 55680000|11080000, and the
		// connected message comes first.
		List<String> fix = in.run("@location 55.68 11.08");
		assertEquals("nokia_lbs#connected#0#0", fix.get(0));
		assertTrue(fix.get(1), fix.get(1).startsWith("nokia_lbs#pos#55680000|11080000|"));
		assertTrue(in.run("@location 55.69 11.09").get(0).startsWith("nokia_lbs#pos#55690000|11090000|"));
		// Turning GPS off reports a disconnect with its reason; after shutdown, further fixes send
		// nothing.
		assertEquals(Collections.singletonList("nokia_lbs#disconnected#disabled_gps#0"), in.run("@gps off"));
		h.send("nokia_lbs#shutdown");
		assertEquals(Collections.emptyList(), in.run("@location 55.0 11.0"));
	}

	@Test
	public void sensorReadingsReachEngine()
	{
		h.send("sensors#on#OnS");
		// While sensors are on, each reading is forwarded with its axis values unchanged; after
		// off, readings are dropped.
		assertEquals(Collections.singletonList("sensorData#a#0.5#9.8#0.1"), in.run("@sensor a 0.5 9.8 0.1"));
		h.send("sensors#off#OnS");
		assertEquals(Collections.emptyList(), in.run("@sensor a 1 1 1"));
		assertEquals(Collections.singletonList("callJS#OnC('yes')"), h.send("compass#check#OnC"));
		assertEquals(Collections.singletonList("callJS#OnA('yes')"), h.send("accelerometer#check#OnA"));
	}

	@Test
	public void wifiAndBluetoothScans() throws Exception
	{
		h.send("wifi#list#OnW");
		assertEquals(Collections.singletonList("wifi#is_scanning#OnI('yes')"), h.send("wifi#is_scanning#OnI"));
		// Each scanned access point is listed with its address, signal level and frequency, and
		// the entry ends in a semicolon.
		assertEquals(Collections.singletonList("wifi#list#OnW#network0|00:11:22:33:44:55|-40|2412;"), in.run("@wifi 00:11:22:33:44:55,-40,2412"));
		h.send("wifi#destroy");
		// the first search already scans
		h.send("BTList#search#OnBT");
		in.run("@bt-found 00:11:22:33:44:55");
		// The found device's address comes back without colons once the search finishes.
		assertEquals(Collections.singletonList("btlist#OnBT('search','finished','001122334455|device;')"), in.run("@bt-finished"));
		assertEquals(Collections.singletonList("BT#connected#OnC#no_data"), h.send("BT#connect#OnC#001122334455", 3000));
		assertEquals(Collections.singletonList("BT#writeOk#OnW#no_data"), h.send("BT#writeAsBytes#104,105#,#OnW", 200));
		// a write while one is pending is refused; the pending one answers its own callback
		Field rw = eSVGThread.class.getDeclaredField("iLPBtProxyRWClient");
		rw.setAccessible(true);
		// Remembers how many messages were already sent, so that sentSince returns only the
		// answers to the two writes.
		int from = ShadowESVGThread.fromApp.size();
		synchronized (((LPBTProxy) rw.get(h.thread())).iBTClient) // the client's writer waits until both are in
		{
			// The first write goes straight onto the engine's outgoing queue while the second goes
			// through send, and holding the lock keeps the writer from finishing the first before
			// the second arrives.
			ShadowESVGThread.toApp.add("BT#writeAsBytes#104#,#OnW1");
			h.send("BT#writeAsBytes#105#,#OnW2");
		}
		h.pass(200);
		// The second write is refused on its own callback before the first completes on its own
		// callback.
		assertEquals(Arrays.asList("BT#exception#OnW2#writing", "BT#writeOk#OnW1#no_data"), ShadowESVGThread.sentSince(from));
		h.send("BT#disconnect");
		h.send("BTman#disable");
	}

	@Test
	public void analyticsHitsAreDispatched()
	{
		h.send("ga#create#UA-1#1");
		h.send("ga#trackPageView#/start");
		h.send("ga#trackEvent#cat#act#lab#3");
		// Waiting 1300 ms gives the tracker time to dispatch the queued hits, which are read back
		// from the GoogleAnalyticsTracker log tag.
		h.pass(1300);
		List<String> hits = new ArrayList<String>();
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("GoogleAnalyticsTracker"))
			hits.add(l.msg);
		assertEquals(Arrays.asList("pageview UA-1 /start", "event UA-1 cat/act/lab/3"), hits);
		h.send("ga#shutdown");
	}

	@Test
	public void facebookCommandsAnswerTheirCallbacks()
	{
		// Login answers 1, while calls that need a session answer code 3 with the requested path
		// in the message, because the session is not open.
		assertEquals(Collections.singletonList("callJS#OnLogin('1')"), h.send("facebook#login#OnLogin"));
		assertEquals(Collections.singletonList("callJS#OnPerm('no')"), h.send("facebook#checkAndAskPermissions#OnPerm#publish_actions"));
		assertEquals(Collections.singletonList("callJS#OnLikes(3, 'Session is not open (/me/likes)')"), h.send("facebook#listLikes#OnLikes"));
		assertEquals(Collections.singletonList("callJS#OnPost(3, 'Session is not open (/me/feed)')"), h.send("facebook#postFeed#n#c#d#l#p#s#OnPost#ok"));
		assertEquals(Collections.singletonList("callJS#OnPub('3')"), h.send("facebook#publishToFeed#n#c#d#l#p#OnPub"));
		assertEquals(Collections.singletonList("callJS#OnPriv(3, 'Session is not open (/1)')"), h.send("facebook#getPostPrivacy#1#OnPriv"));
		assertEquals(Collections.singletonList("callJS#OnFB('0')"), h.send("facebook#openFBPage#OnFB#http://127.0.0.1/#fb://page/1"));
		h.send("facebook#logout");
	}

	@Test
	public void nmeaStreamGivesUtmCoordinates()
	{
		String nmea = "$GPGGA,123519,5540.566,N,01234.098,E,1,08,0.9,45.4,M,46.9,M,,*47\r\n$GPGGA,123520,,,,,0,00,,,M,,M,,*00\r\n";
		final List<LPCoor> got = new ArrayList<LPCoor>();
		final List<String> ends = new ArrayList<String>();
		// Only the first GGA sentence has a fix; the second has fix quality 0 and empty position
		// fields, so exactly one coordinate comes out.
		new LPGPSUtils().ParseNMEAStream(new ByteArrayInputStream(nmea.getBytes()), 33, new LPCoorListener()
		{
			public void OnNewCoordinate(LPCoor c) { got.add(c); }
			public void OnError(Exception e) { ends.add(String.valueOf(e)); }
		});
		assertEquals(1, got.size());
		// The end of the stream is reported through OnError with a null exception, which
		// String.valueOf turns into "null".
		assertEquals(Collections.singletonList("null"), ends);
		LPCoor c = got.get(0);
		// 5540.566 N means 55 degrees 40.566 minutes, and 55 + 40.566 / 60 = 55.6761; the eight
		// satellites come from the 08 field.
		assertEquals(55.6761, c.iLat, 1e-4);
		assertEquals(8, c.iSat);
		assertEquals(347090.9, c.iX, 0.5);
		assertEquals(6172711.8, c.iY, 0.5);
	}

	@Test
	public void gimbalStartAnswersOnGimbal() throws Exception
	{
		ProximityTestSupport p = new ProximityTestSupport().start();
		try
		{
			assertEquals(Collections.singletonList("callJS#OnGimbal('started')"), engineOnly(h.send("callEnv#gimbal#gimbalstart#OnGimbal", 4000)));
			// A one-unit background interval lets the departure be detected within the 4000 ms
			// wait after the single beacon reading.
			ComponentRegistry.getInstance().getVisitTracker().setBackgroundInterval(1);
			List<String> visit = engineOnly(in.run("@ble " + ProximityTestSupport.KIRKE_PAYLOAD + " -60"));
			visit.addAll(engineOnly(in.run("@wait 4000")));
			assertEquals(Arrays.asList("callJS#OnGimbal('arrived', 'Vor Frue Kirke', 'KIRK-001')", "callJS#OnGimbal('departed', 'Vor Frue Kirke', 'KIRK-001')"), visit);
			assertEquals(Collections.singletonList("callJS#OnGimbal('stopped')"), engineOnly(h.send("callEnv#gimbal#gimbalstop")));
		}
		finally
		{
			// The proximity support is stopped in finally, so a failed assertion does not leave it
			// running for later tests.
			p.stop();
		}
	}
}
