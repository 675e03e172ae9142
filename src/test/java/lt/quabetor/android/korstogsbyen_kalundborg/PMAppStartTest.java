/*
 * Starts the engine host under Robolectric and checks the copied home-directory resources, the
 * engine's init string, two environment queries answered as JavaScript callbacks, and that sending
 * a kernel exit lets the host finish within five seconds.
 */
package lt.quabetor.android.korstogsbyen_kalundborg;

import enginehost.EngineHost;
import enginehost.ShadowESVGThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PMAppStartTest
{
	@Test
	public void startCopiesResourcesInitsEngineAnswersAndExits()
	{
		EngineHost h = EngineHost.start();
		assertTrue(new File(h.homeDir + "1.0.1980").isFile());
		assertEquals(39, h.homeFiles().length);
		assertTrue(new File(h.homeDir + "arial.ttf").length() > 1000);
		// The init string is also the failure message, so a mismatch shows what the engine
		// actually got.
		assertTrue(ShadowESVGThread.initString, ShadowESVGThread.initString.startsWith(h.homeDir + "|"));
		assertEquals(Collections.singletonList("callJS#OnBundleName('lt.quabetor.android.korstogsbyen_kalundborg')"),
				h.send("callEnv#GetBundleName#OnBundleName"));
		assertEquals(Arrays.asList("callJS#cb('35')"), h.send("callEnv#GetPhoneOSVersion#cb"));
		h.send("kernel#exit");
		assertTrue(h.awaitFinish(5000));
	}
}
