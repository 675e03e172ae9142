/*
 * Drives the engine host through touch, menu, dialog, settings, phone, storage and app-launching
 * commands. It checks the messages sent back to the engine and the intents, dialogs and thread
 * fields those commands affect. Each test starts its own EngineHost, sends engine commands with
 * h.send and simulated user or system events through Input scripts. It then asserts on the
 * returned messages or on Robolectric shadows of the app.
 */
package lt.quabetor.android.esvg;

import android.content.Intent;
import android.view.KeyEvent;

import enginehost.EngineHost;
import enginehost.Input;
import enginehost.ShadowESVGThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The engine's touch, menu, dialog, settings, phone, storage and app-launching commands, each group driven from the start as the engine gives them. */
@RunWith(RobolectricTestRunner.class)
public class UiAndPhoneCommandsTest
{
	/**
	 * Fresh for each test, so queued messages and thread flags from one test never reach another.
	 */
	private EngineHost h;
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

	@Test
	public void touchesReachEngineAndPanModeSendsPans()
	{
		// A tap gives two mouse messages, both at the tap's coordinates.
		assertEquals(Arrays.asList("browser#mouse#1977#100#200", "browser#mouse#1978#100#200"), in.run("@tap 100 200"));
		h.send("esvg#setNoMouseMove");
		List<String> pan = in.run("@drag 10 10 60 80");
		// With mouse moves turned off, a drag from 10,10 to 60,80 is sent as pan messages ending
		// at 60,80, not as the mouse message 1979 at that point.
		assertTrue(pan.toString(), pan.containsAll(Arrays.asList("esvg#pan#60#80", "esvg#end_pan#60#80")));
		assertFalse(pan.toString(), pan.contains("browser#mouse#1979#60#80"));
	}

	@Test
	public void menusComeFromEngineAndChoiceSendsCommand()
	{
		// Two menus are defined before the menu opens, and choosing item 201 from them sends
		// handleCmd with that id.
		in.run("@menu gui#menu#0 Open|101|0#More|0|2");
		in.run("@menu gui#menu#2 Help|201|0");
		in.run("@menu-open");
		assertEquals(Collections.singletonList("browser#handleCmd#201"), in.run("@choose 201"));
		in.run("@menu gui#popup_list#lst A|7|0");
		assertTrue(h.send("gui#popup_list#lst").contains("gui#popup_list#lst"));
		// The context item choice is not sent at once; its command, tagged with the list type and
		// name, comes out with the answers to the next command.
		h.app.onContextItemSelected(new RoboMenuItem(7));
		assertEquals(Collections.singletonList("browser#handleCmd#7#popup_list|lst"), h.send("svg_video#setIsNotPlaying"));
	}

	@Test
	public void dialogsAnswerWithPrefixAndCancelSendsNothing()
	{
		h.send("gui#yes_no#OnYes#Delete it?");
		// Dialog answers go back under __resp with the dialog type and callback, here yes for ok
		// and no for cancel.
		assertEquals(Collections.singletonList("__resp#gui#yes_no#OnYes#yes"), in.run("@dialog ok"));
		// an empty text (split drops the trailing field) still asks
		h.send("gui#yes_no#OnYes#");
		assertEquals(Collections.singletonList("__resp#gui#yes_no#OnYes#no"), in.run("@dialog cancel"));
		h.send("gui#input#date#Birthday#05-03-2021#OnDate");
		// The date dialog returns its preset value unchanged when confirmed.
		assertEquals(Collections.singletonList("__resp#gui#input#OnDate#05-03-2021"), in.run("@dialog ok"));
		h.send("gui#string_pass#User#ann#Password##OnLogin");
		// The login dialog answers with both the typed user and the typed password.
		assertEquals(Collections.singletonList("__resp#gui#string_pass#OnLogin#ann#pw1"), in.run("@dialog ok ann|pw1"));
		h.send("gui#input#number#Age#3#OnAge");
		// Cancelling an input dialog sends no answer at all.
		assertEquals(Collections.emptyList(), in.run("@dialog cancel"));
		// too few fields: the code ignores it, the previous dialog stays the latest
		h.send("gui#ok_cancel#OnOk#Sure?");
		assertEquals(Collections.emptyList(), in.run("@dialog cancel"));
		h.send("gui#ok_cancel#OnOk#Sure?#Leave");
		// With the extra field, the ok-cancel dialog opens with Leave as its title, and confirming
		// it answers 1.
		assertEquals("Leave", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
		assertEquals(Collections.singletonList("__resp#gui#ok_cancel#OnOk#1"), in.run("@dialog ok"));
		h.send("gui#note#main#");
		// A note with empty text still opens a dialog, titled !.
		assertEquals("!", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
	}

	@Test
	public void deviceAndEngineSettingsAnswer()
	{
		assertEquals(Collections.singletonList("callJS#OnBLE(1)"), h.send("callEnv#BLESupport#OnBLE"));
		assertEquals(Collections.singletonList("callJS#OnBundleName('lt.quabetor.android.korstogsbyen_kalundborg')"), h.send("callEnv#GetBundleName"));
		// Startup params are empty here, so the callback gets an empty string.
		assertEquals(Collections.singletonList("callJS#OnP('')"), h.send("esvg#getStartupParams#OnP"));
		h.send("esvg#drawInterval#1000", 200);
		// the engine thread paces its frames by the engine's interval, less the last draw
		assertTrue(String.valueOf(h.thread().iSleepInterval), h.thread().iSleepInterval > 40 && h.thread().iSleepInterval <= 1000);
		h.send("svg_video#setIsPlaying");
		assertTrue(h.thread().iSVGPlayingVideo);
		// Letting over five seconds pass lets the engine thread log its memory use under the tag
		// "eSVGThread ", which ends in a space.
		h.pass(5200);
		assertTrue(ShadowLog.getLogsForTag("eSVGThread ").stream().anyMatch(l -> l.msg.contains("MEM used=")));
	}

	@Test
	public void engineThreadSetUpThroughGlViewStarts()
	{
		h.stop();
		// Cleared first, so the assertion below can only see the string written by this thread's
		// own run.
		ShadowESVGThread.initString = null;
		eSVGThread t = new eSVGThread();
		t.eSVGThreadInit(h.app.iESVG_GL, null, h.app, null);
		// run is called directly on the test thread, after the host is stopped so that its own
		// engine thread is not running alongside.
		t.run();
		assertTrue(ShadowESVGThread.initString, ShadowESVGThread.initString.startsWith(h.homeDir + "|"));
	}

	@Test
	public void phoneCommands()
	{
		assertEquals(Collections.singletonList("phone#tell_is_charging#OnC('not_charging')"), h.send("phone#is_charging#OnC"));
		// Status 2 is BatteryManager's charging status; two frames let the broadcast be handled
		// before the next question.
		h.app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("status", 2));
		h.frames(2);
		assertEquals(Collections.singletonList("phone#tell_is_charging#OnC('charging')"), h.send("phone#is_charging#OnC"));
		assertEquals(Collections.singletonList("phone#tellVolume#OnV(0)"), h.send("phone#getVolume#OnV"));
		h.send("phone#vibro#100");
		assertEquals(100, shadowOf(h.thread().iVibro).getMilliseconds());
		h.send("phone#call#112");
		assertEquals("tel:112", shadowOf(h.app).getNextStartedActivity().getDataString());
		h.send("phone#send_email#a@b.c;d@e.f#Hi#Text");
		// The email goes out through a chooser, so the mail intent is its EXTRA_INTENT, and the
		// two addresses are split at the semicolon.
		Intent mail = shadowOf(h.app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(2, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
		h.send("phone#only_lock_keys");
		// With keys locked, the back key is consumed and onKeyDown returns true.
		assertTrue(h.app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		h.send("phone#only_unlock_keys");
		assertFalse(h.app.iKeysLocked);
	}

	@Test
	public void storageAndZip() throws Exception
	{
		assertEquals(Collections.singletonList("storage#tell#OnF('1953')"), h.send("storage#internal#free#OnF"));
		assertEquals(Collections.singletonList("storage#tell#OnT('31250')"), h.send("storage#external#total#OnT"));
		String dir = h.homeDir + "x19104";
		// Extraction answers with the target directory once the archive's index.svg is in place,
		// and zipping answers with the archive's path.
		assertEquals(Collections.singletonList("callJS#OnX('" + dir + "')"), h.send("gzip#extractDir#" + h.homeDir + "a19104.zip#" + dir + "#OnX", 800));
		assertTrue(new File(dir + "/a19104/index.svg").isFile());
		assertEquals(Collections.singletonList("callJS#OnZ('" + h.homeDir + "z.zip')"), h.send("gzip#zipDir#" + dir + "#" + h.homeDir + "z.zip#OnZ", 800));
		assertTrue(new File(h.homeDir + "z.zip").length() > 0);
		// A missing archive still answers its callback, with an empty string.
		assertEquals(Collections.singletonList("callJS#OnE('')"), h.send("gzip#extractDir#" + h.homeDir + "none.zip#" + dir + "#OnE", 800));
	}

	@Test
	public void browserGalleryCameraVideoAndQr()
	{
		h.send("browser#open#http://127.0.0.1:18080/");
		assertEquals("http://127.0.0.1:18080/", shadowOf(h.app).getNextStartedActivity().getDataString());
		h.send("callEnv#browser#openInline#http://127.0.0.1:18080/");
		assertTrue(h.app.iShowingGUIElement);
		h.send("callEnv#browser#closeInline");
		h.send("native_cam#take_pic#OnPic#" + h.homeDir + "p.jpg");
		assertEquals(Collections.singletonList("callJS#OnPic('" + h.homeDir + "p.jpg')"), in.run("@result ok"));
		h.send("native_video#play#OnVid#" + h.homeDir + "v.mp4");
		// A cancelled video still answers with its path, while a cancelled gallery pick answers
		// with an empty string.
		assertEquals(Collections.singletonList("callJS#OnVid('" + h.homeDir + "v.mp4')"), in.run("@result cancel"));
		h.send("gallery#choosePicture#OnGal#" + h.homeDir + "g.png");
		assertEquals(Collections.singletonList("callJS#OnGal('')"), in.run("@result cancel"));
		// With no scanner activity installed, the scan fails at once with a message.
		assertEquals(Collections.singletonList("qr#OnQR#scanner not found"), h.send("qr#scan#OnQR"));
		// Registers an activity in this app's package that handles the SCAN action, so the next
		// scan can start it.
		EngineHost.app(shadowOf(h.app.getPackageManager()), h.app.getPackageName() + ".CaptureActivity", "com.google.zxing.client.android.SCAN", null, null);
		h.send("qr#scan#OnQR");
		// The engine thread stays paused while the scanner runs and resumes when its result
		// arrives, with the SCAN_RESULT extra passed on.
		assertTrue(h.thread().iPaused);
		ShadowActivity.IntentForResult r = shadowOf(h.app).peekNextStartedActivityForResult();
		assertEquals(h.app.getPackageName(), r.intent.getPackage());
		assertEquals(Collections.singletonList("qr#OnQR#hello"), in.run("@result ok SCAN_RESULT=hello"));
		assertFalse(h.thread().iPaused);
	}
}
