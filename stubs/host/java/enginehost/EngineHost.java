// Runs PMApp on the JVM under Robolectric (its host) with the engine stand-in (ShadowESVGThread):
// starts the activity, boots the engine the way the first surfaceChanged does, plays the GL thread's
// frames, and feeds engine commands in.
package enginehost;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;

import lt.quabetor.android.esvg.eSVGControl;
import lt.quabetor.android.esvg.eSVGThread;
import lt.quabetor.android.korstogsbyen_kalundborg.PMApp;
import lt.quabetor.android.lifepilot.LPCam;
import lt.quabetor.android.korstogsbyen_kalundborg.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import static org.robolectric.Shadows.shadowOf;

public class EngineHost
{
	public static final int WIDTH = 480, HEIGHT = 800;
	public final ActivityController<PMApp> controller;
	public final PMApp app;
	public final String homeDir;

	private EngineHost()
	{
		ShadowESVGThread.reset();
		Application a = RuntimeEnvironment.getApplication();
		// Intents nothing answers fail as they do on a device.
		shadowOf(a).checkActivities(true);
		device();
		homeDir = a.getDataDir().getAbsolutePath() + "/";
		PMApp.iHomeDir = homeDir;
		controller = Robolectric.buildActivity(PMApp.class).setup();
		app = controller.get();
	}

	/** The device's camera: a back camera whose parameters give its view angles and focal length. */
	private static void device()
	{
		Camera.CameraInfo ci = new Camera.CameraInfo();
		ci.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, ci);
		Camera c = Camera.open(0);
		Camera.Parameters p = c.getParameters();
		p.set("vertical-view-angle", "42.5");
		p.set("horizontal-view-angle", "54.8");
		p.set("focal-length", "4.6");
		c.setParameters(p);
		c.release();
		// Its media player decodes every file as 400 ms of sound.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(400, 0));
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		// Its partitions: the read-only system one (full), the data one (internal storage) and the external one.
		ShadowStatFs.registerStats(Environment.getRootDirectory(), 300000, 0, 0);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 2000000, 600000, 500000);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 8000000, 4000000, 4000000);
		// The device's apps: browser, dialer, e-mail (through the chooser), camera, gallery, video player.
		Robolectric.setupContentProvider(DeviceMediaProvider.class, MediaStore.AUTHORITY);
		app(pm, "browser", Intent.ACTION_VIEW, "http", null);
		app(pm, "browser", Intent.ACTION_VIEW, "https", null);
		app(pm, "dialer", Intent.ACTION_CALL, "tel", null);
		app(pm, "chooser", Intent.ACTION_CHOOSER, null, null);
		app(pm, "camera", MediaStore.ACTION_IMAGE_CAPTURE, null, null);
		app(pm, "camera", MediaStore.ACTION_VIDEO_CAPTURE, null, null);
		app(pm, "gallery", Intent.ACTION_PICK, null, "image/*");
		app(pm, "gallery", Intent.ACTION_PICK, null, "video/*");
		app(pm, "video", Intent.ACTION_VIEW, "file", "video/*");
		app(pm, "bluetooth", BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, null, null);
		app(pm, "bluetooth", BluetoothAdapter.ACTION_REQUEST_ENABLE, null, null);
		// Its sensors and GPS.
		Application a = RuntimeEnvironment.getApplication();
		ShadowSensorManager sm = shadowOf((SensorManager) a.getSystemService(Context.SENSOR_SERVICE));
		for (int t : new int[] { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ORIENTATION })
			sm.addSensor(ShadowSensor.newInstance(t));
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	/** What the device does once it booted: BOOT_COMPLETED reaches the receivers the manifest declares for it. */
	public void boot() throws ReflectiveOperationException
	{
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName());
		for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(boot, 0))
			((BroadcastReceiver) Class.forName(r.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app.getApplicationContext(), boot);
		frames(2);
	}

	/** Installs an activity aName (a package device.<aName> unless aName is a full class name) answering aAction (with data scheme / type). */
	public static void app(ShadowPackageManager aPm, String aName, String aAction, String aScheme, String aType)
	{
		int dot = aName.lastIndexOf('.');
		ComponentName cn = dot > 0 ? new ComponentName(aName.substring(0, dot), aName) : new ComponentName("device." + aName, "device." + aName + ".Main");
		aPm.addActivityIfNotPresent(cn).exported = true;
		IntentFilter f = new IntentFilter(aAction);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		if (aScheme != null)
			f.addDataScheme(aScheme);
		try
		{
			if (aType != null)
				f.addDataType(aType);
		}
		catch (IntentFilter.MalformedMimeTypeException e)
		{
			throw new IllegalArgumentException(e);
		}
		aPm.addIntentFilterForActivity(cn, f);
	}

	/** Starts PMApp and its engine thread; returns once nativeInit ran and the thread is looping. */
	public static EngineHost start()
	{
		EngineHost h = new EngineHost();
		eSVGControl c = (eSVGControl) h.app.findViewById(R.id.eSVGControl);
		c.surfaceChanged(surface(), PixelFormat.RGBA_8888, WIDTH, HEIGHT);
		long end = System.currentTimeMillis() + 10000;
		while ((ShadowESVGThread.initString == null || h.app.iESVGThread.iGL_OkToDraw == 0) && System.currentTimeMillis() < end)
			SystemClock.sleep(10);
		h.app.iESVG_GL.iRenderer.onSurfaceChanged(null, WIDTH, HEIGHT);
		h.frames(2);
		return h;
	}

	/** The window system's surface of WIDTH x HEIGHT that the control gets. */
	private static SurfaceHolder surface()
	{
		final Rect frame = new Rect(0, 0, WIDTH, HEIGHT);
		return (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[] { SurfaceHolder.class },
				(p, m, args) -> m.getName().equals("getSurfaceFrame") ? frame : m.getReturnType() == boolean.class ? Boolean.FALSE : null);
	}

	public eSVGThread thread()
	{
		return app.iESVGThread;
	}

	/** Files copied into the home directory. */
	public String[] homeFiles()
	{
		String[] n = new File(homeDir).list();
		java.util.Arrays.sort(n);
		return n;
	}

	/** One GL frame (a tick of the engine), the main looper's pending work and the camera's. */
	public void frame()
	{
		app.iESVG_GL.iRenderer.onDrawFrame(null);
		shadowOf(Looper.getMainLooper()).idle();
		Camera cam = camera();
		if (cam != null)
		{
			ShadowCamera sc = shadowOf(cam);
			if (sc.hasRequestedAutoFocus())
				sc.invokeAutoFocusCallback(true, cam);
			else if (sc.isPreviewing())
			{
				Camera.Size sz = cam.getParameters().getPreviewSize();
				sc.invokePreviewCallback(new byte[sz.width * sz.height * 3 / 2]);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The camera the app's LPCam holds, if any. */
	public Camera camera()
	{
		try
		{
			Field f = eSVGThread.class.getDeclaredField("iLPCam");
			f.setAccessible(true);
			LPCam c = (LPCam) f.get(thread());
			return c == null ? null : c.iCam;
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public void frames(int n)
	{
		for (int i = 0; i < n; i++)
			frame();
	}

	/** Lets aMs of time pass (main looper clock and real time for the app's threads), ticking. */
	public void pass(long aMs)
	{
		long end = System.currentTimeMillis() + aMs;
		do
		{
			SystemClock.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			frame();
		}
		while (System.currentTimeMillis() < end);
	}

	/** Ticks until the activity finished (after kernel#exit), at most aMs; true if it did. */
	public boolean awaitFinish(long aMs)
	{
		long end = System.currentTimeMillis() + aMs;
		while (!(app.isFinishing() && ShadowESVGThread.shutDown) && System.currentTimeMillis() < end)
			pass(50);
		return app.isFinishing() && ShadowESVGThread.shutDown;
	}

	/** Stops the engine as kernel#exit does, unless it already stopped. */
	public void stop()
	{
		if (!ShadowESVGThread.shutDown)
		{
			send("kernel#exit");
			awaitFinish(5000);
		}
	}

	/** Gives the engine command to the app; returns what the app sent back within aSettleMs. */
	public List<String> send(String aCmd, long aSettleMs)
	{
		int from = ShadowESVGThread.fromApp.size();
		ShadowESVGThread.toApp.add(aCmd);
		frames(3);
		if (aSettleMs > 0)
			pass(aSettleMs);
		frames(2);
		return ShadowESVGThread.sentSince(from);
	}

	public List<String> send(String aCmd)
	{
		return send(aCmd, 0);
	}

	/** Runs aAction (user input) and returns what the app sent because of it. */
	public List<String> input(Runnable aAction)
	{
		int from = ShadowESVGThread.fromApp.size();
		aAction.run();
		frames(3);
		return ShadowESVGThread.sentSince(from);
	}
}
