// The start command's runner (not a test): hosts PMApp under Robolectric with the engine stand-in,
// feeds it the engine commands of a file (-Dcommands=..., one a line) and prints what happened.
// Lines: an engine command (module#action#...), "@menu <request> <answer>" (the engine's answer to a
// menu request), "@wait <ms>", "@tap x y", "@drag x1 y1 x2 y2", "@menu-open" (options menu),
// "@choose <item id>", "@dialog <ok|cancel> [text]" (answers the dialog on screen), "@result <ok|cancel> [extra=value]"
// (the started activity's answer), the device's lines of Input ("@location", "@ble <payload> <rssi>", ...); blank
// lines and lines starting with "//" are skipped. The device boots after the app started (BOOT_COMPLETED).
package enginehost;

import android.content.Intent;

import backend.Backend;
import backend.ContentRoutes;
import backend.ContextRoutes;
import backend.CoreRoutes;
import backend.PlacesRoutes;
import backend.ProximityRoutes;
import backend.RulesRoutes;

import com.fenrirel.denali.DenaliBridge;
import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.service.ServiceCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowDeviceLocationManager.class, ShadowDeviceCamera.class, ShadowDeviceContext.class, ShadowDeviceService.class })
public class StartApp
{
	@Test
	public void run() throws Exception
	{
		String file = System.getProperty("commands", "stubs/host/resources/start-commands.txt");
		// The backend stand-in that the shipped settings point the app's SDKs at, with all its servers.
		Backend backend = new Backend().start(Backend.PORT);
		ProximityRoutes.install(backend);
		CoreRoutes.install(backend);
		ContentRoutes.install(backend);
		PlacesRoutes.install(backend);
		RulesRoutes.install(backend);
		ContextRoutes.install(backend);
		try
		{
			run(file);
		}
		finally
		{
			backend.stop();
		}
	}

	private static void run(String file) throws Exception
	{
		EngineHost h = EngineHost.start();
		System.out.println("== PMApp started; resources copied into " + h.homeDir + ":");
		System.out.println("   " + String.join(" ", h.homeFiles()));
		System.out.println("== nativeInit: " + ShadowESVGThread.initString);
		h.boot();
		// GimbalService publishes the core it built once the boot started it.
		for (int k = 0; k < 500 && AppUtils.contextClient == null; k++)
			h.pass(20);
		DenaliBridge engine = ServiceCore.getInstance(h.app).getDeviceLocator();
		for (int k = 0; k < 500 && engine.getPointsOfInterest() == null; k++)
			h.pass(20);
		System.out.println("== booted; services started: " + String.join(", ", ShadowDeviceContext.runningServices()));
		System.out.println("== context engine bound: " + (engine.getPointsOfInterest() != null));
		Input in = new Input(h);
		for (String line : Files.readAllLines(Paths.get(file)))
		{
			line = line.trim();
			if (line.isEmpty() || line.startsWith("//"))
				continue;
			System.out.println("> " + line);
			List<String> sent = line.startsWith("@") ? in.run(line) : h.send(line, 200);
			for (String s : sent)
				System.out.println("  < " + s);
			for (Intent i; (i = shadowOf(h.app).getNextStartedActivity()) != null; )
				System.out.println("  started: " + i);
			if (line.equals("kernel#exit"))
			{
				System.out.println("== engine stopped and activity finished: " + h.awaitFinish(5000));
				break;
			}
		}
	}
}
