// Stand-in for the native eSVG engine (liblifepilot.so, eSVGThread's native methods) under Robolectric.
// It hands the app engine->Java commands in order (readCpp), records every string the app sends
// (nativeInit, envToCpp, sensor data) and otherwise behaves as an idle engine: empty menus unless
// given, a frame to draw on every tick, no sound.
package enginehost;

import lt.quabetor.android.esvg.eSVGThread;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

@Implements(eSVGThread.class)
public class ShadowESVGThread
{
	/** Engine -> app commands, handed out one per readCpp call. */
	public static final ConcurrentLinkedQueue<String> toApp = new ConcurrentLinkedQueue<String>();
	/** Everything the app sent to the engine, in order. */
	public static final List<String> fromApp = new ArrayList<String>();
	/** The engine's answers to gui#menu#<id> and gui#popup_list#<id>, by that request. */
	public static final Map<String, String> menus = new HashMap<String, String>();
	public static volatile String initString = null;
	public static volatile boolean shutDown = false;
	private static final List<String> sensorData = new ArrayList<String>();

	public static synchronized void reset()
	{
		toApp.clear();
		fromApp.clear();
		menus.clear();
		sensorData.clear();
		initString = null;
		shutDown = false;
	}

	public static synchronized List<String> sentSince(int aFrom)
	{
		return new ArrayList<String>(fromApp.subList(aFrom, fromApp.size()));
	}

	private static synchronized void record(String aMsg)
	{
		fromApp.add(aMsg);
	}

	@Implementation
	protected void nativeInit(String aInit, int aWidth, int aHeight)
	{
		initString = aInit + " (" + aWidth + "x" + aHeight + ")";
	}

	@Implementation
	protected static String readCpp(int aId)
	{
		String s = toApp.poll();
		return s == null ? "" : s;
	}

	@Implementation
	protected static String envToCpp(String aMsg)
	{
		record(aMsg);
		synchronized (ShadowESVGThread.class)
		{
			String m = menus.get(aMsg);
			return m == null ? "" : m;
		}
	}

	@Implementation
	protected static boolean TickESVG2(boolean aIsFirstResume, int[] aBufToPass, boolean aPutPix, int[] aBuffer)
	{
		return true;
	}

	@Implementation
	protected static void sensorDataToCpp(char aName, float x, float y, float z, double ts)
	{
		synchronized (ShadowESVGThread.class)
		{
			sensorData.add("sensorData#" + aName + "#" + x + "#" + y + "#" + z);
		}
	}

	@Implementation
	protected static void flushSensorDataToCpp(int aType)
	{
		synchronized (ShadowESVGThread.class)
		{
			for (String s : sensorData)
				fromApp.add(s);
			sensorData.clear();
		}
	}

	@Implementation
	protected static void renderYUVBufferOnce(byte[] aBuf, int aWidth, int aHeight, int x, int y, int aReqWidth, int aReqHeight, int aRotation)
	{
		record("renderYUVBufferOnce#" + aBuf.length + "#" + aWidth + "#" + aHeight);
	}

	@Implementation
	protected static void shutdown()
	{
		shutDown = true;
	}
}
