// Stand-in for Vuforia's QCAR (an AR renderer, libQCAR.so): keeps its state and draws nothing.
package com.qualcomm.QCAR;

import android.app.Activity;

public class QCAR
{
	public static final int GL_11 = 1;
	public static final int GL_20 = 2;
	private static int sFlags = 0;
	private static boolean sRunning = false;

	public static void setInitParameters(Activity aActivity, int aFlags)
	{
		sFlags = aFlags;
	}

	/** Progress of the initialisation: 100 when done, -1 when no GL flags were set. */
	public static int init()
	{
		sRunning = sFlags != 0;
		return sRunning ? 100 : -1;
	}

	public static void onSurfaceCreated()
	{
	}

	public static void onSurfaceChanged(int aWidth, int aHeight)
	{
	}

	public static void onPause()
	{
		sRunning = false;
	}

	public static void onResume()
	{
		sRunning = sFlags != 0;
	}

	public static void deinit()
	{
		sRunning = false;
		sFlags = 0;
	}
}
